/*
 * Posted to the web view by WebAppInterface.printFromAndroid for any printer type except network
 * and bluetooth. It sends the page currently shown in the shared web view to the Android print
 * service, in a job named after the app. The page is laid out on a narrow roll paper size with no
 * margins. The job's state flags are logged right after the job is queued.
 */
package app.webui;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;

import com.garlevel.lojista.R;

public final class PrintJobRunnable implements Runnable {
    public final WebAppInterface host;

    public PrintJobRunnable(WebAppInterface host) {
        this.host = host;
    }

    @Override
    public final void run() {
        WebView webView = host.webView;
        PrintManager printManager = (PrintManager) host.context.getSystemService(Context.PRINT_SERVICE);
        String jobName = host.context.getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // Paper roll, width and height in mils
        PrintAttributes.MediaSize customPaperSize = new PrintAttributes.MediaSize("COIL", "COIL", 2284, 14000);
        customPaperSize.asPortrait();
        PrintAttributes attributes =
                new PrintAttributes.Builder().setMediaSize(customPaperSize).setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();
        PrintJob printJob = printManager.print(jobName, printAdapter, attributes);
        // print returns once the job is queued, so these flags show its state at that moment, not
        // the final outcome.
        Log.d("WebAppInterface", "createWebPrintJob: Completed " + printJob.isCompleted());
        Log.d("WebAppInterface", "createWebPrintJob: Failed" + printJob.isFailed());
        Log.d("WebAppInterface", "createWebPrintJob: Blocked" + printJob.isBlocked());
    }
}
