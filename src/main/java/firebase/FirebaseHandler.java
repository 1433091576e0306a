package firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import app.support.PrefsHelper;

/**
 * Obtains the push registration token and stores it as fcm_token for sendFcmTokenToServer.
 */
public class FirebaseHandler {
    public FirebaseHandler(Context context) {
        new PrefsHelper(context);
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> PrefsHelper.putString2("fcm_token", token));
    }
}
