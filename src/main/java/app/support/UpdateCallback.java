package app.support;

/** The answer of the licence check (PrinterHelper.checkLicense). */
public interface UpdateCallback {
    void onSuccess();

    void onError(String errorMessage);
}
