/*
 * A new token is stored under fcm_token. Each message posts a separate notification. When the
 * message rings, the previous player is passed in, so only one tone loops at a time.
 */
package com.garlevel.lojista.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;

import com.garlevel.lojista.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.service.AudioPlayerHolder;
import app.service.NotificationService;
import app.support.PrefsHelper;

/**
 * Push order alerts. Without has_socket, a message rings the stored tone until the alert dialog
 * stops it, and posts a notification that opens the message's URL. Data keys: title, message, url.
 */
public class FirebaseMessageService extends FirebaseMessagingService {
    public static MediaPlayer mediaPlayer;

    @Override
    public void onNewToken(String token) {
        // Created before the static PrefsHelper writers are used.
        new PrefsHelper(this);
        PrefsHelper.putString2("fcm_token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new PrefsHelper(this);
        Map<String, String> data = remoteMessage.getData();
        if (!PrefsHelper.getBoolean("has_socket")) {
            mediaPlayer = AudioPlayerHolder.ring(this, mediaPlayer);
            PrefsHelper.putBoolean2("sms_token", true);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK lets a service start the activity; CLEAR_TOP reuses a running MainActivity by
        // closing the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL", data.get("url"));
        // FLAG_IMMUTABLE exists from Android 6 and is required from Android 12.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Request code 0 each time, so FLAG_UPDATE_CURRENT rewrites the same pending intent with
        // this message's url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The millisecond time cut to an int gives each message its own notification id.
        manager.notify((int) System.currentTimeMillis(), NotificationService.buildNotification(this,
                data.get("title"), data.get("message"), pendingIntent, false));
    }
}
