/*
 * Also owns the notification builder that the other services share. Every start except the stop
 * action re-enters the foreground, and so does a sticky restart, which arrives with a null intent.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garlevel.lojista.R;

/**
 * Keeps the app in the foreground with an ongoing notification between the actions
 * start_notification_service and stop_notification_service.
 */
public class NotificationService extends Service {
    public static final String CHANNEL_ID = "orders";
    public static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "stop_notification_service".equals(intent.getAction())) {
            // true removes the notification along with the foreground state.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        startForeground(NOTIFICATION_ID, buildNotification(this, getString(R.string.app_name),
                getString(R.string.serviceRunning), null, true));
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A notification on the app's channel, made on first use. */
    public static Notification buildNotification(Context context, String title, String text,
                                                 PendingIntent contentIntent, boolean ongoing) {
        // Channels exist only from Android 8. Creating one that already exists keeps the existing
        // channel, so calling this for every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }
}
