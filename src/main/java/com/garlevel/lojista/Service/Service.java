/*
 * Each start, sticky restarts included, enters the foreground first. Then, if the stored LoggedIn
 * flag is set, it attaches the order listener for the stored UserId.
 */
package com.garlevel.lojista.Service;

import android.content.Intent;
import android.os.IBinder;

import com.garlevel.lojista.R;
import com.garlevel.lojista.restarter.RestartServiceBroadcastReceiver;

import app.service.AudioPlayerHolder;
import app.service.NotificationService;
import app.support.PrefsHelper;

/**
 * The order service: in the foreground, it holds the realtime listener for the logged-in store.
 * When it is destroyed, RestartServiceBroadcastReceiver starts it again.
 */
public class Service extends android.app.Service {
    /**
     * Differs from NotificationService's 1001, so the two notifications do not replace each other.
     */
    public static final int NOTIFICATION_ID = 1002;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Comes first because a service started in the foreground must call startForeground
        // promptly.
        startForeground(NOTIFICATION_ID, NotificationService.buildNotification(this,
                getString(R.string.app_name), getString(R.string.serviceRunning), null, true));
        new PrefsHelper(this);
        if (PrefsHelper.getBoolean("LoggedIn")) {
            // The application context, since the static listener outlives this service.
            AudioPlayerHolder.connect(getApplicationContext(), PrefsHelper.getString("UserId"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent(this, RestartServiceBroadcastReceiver.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
