/*
 * Exercises the new-order alert path under Robolectric. An order written under orders/<storeId>
 * makes the listener attached by AudioPlayerHolder.connect ring the player and raise
 * MainActivity's socket dialog. Stopping the notification service detaches that listener, and the
 * order service started through RestartServiceBroadcastReceiver also rings and is started again
 * once destroyed. The player and playing flag are static, so each test clears them first.
 */
package app.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.garlevel.lojista.Hosts;
import com.garlevel.lojista.Service.Service;
import com.garlevel.lojista.restarter.RestartServiceBroadcastReceiver;
import com.garlevel.lojista.ui.MainActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import app.support.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealtimeAlertsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Any media source reports a 300 ms duration and no preparation delay, so the shadow
        // player can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Clearing these keeps one test's ringing from leaking into the next, since
        // AudioPlayerHolder and MainActivity hold them statically.
        AudioPlayerHolder.mediaPlayer = null;
        MainActivity.mediaPlaying = false;
        Hosts.licensed("https://shop.example/", "http://localhost:1/");
        PrefsHelper.putBoolean2("has_socket", true);
    }

    private static void newOrder(String storeId) {
        // push adds a new child under orders/<storeId>; idling the main looper runs the database
        // listeners before the caller asserts.
        FirebaseDatabase.getInstance().getReference("orders").child(storeId).push().setValue(Collections.singletonMap("total", "10"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newOrderForTheStoreRingsAndTheDialogStopsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioPlayerHolder.connect(activity, "7");
        // An order for store 8 leaves the player silent, as the listener was connected for store
        // 7.
        newOrder("8");
        assertFalse(MainActivity.mediaPlaying);
        newOrder("7");
        assertTrue(MainActivity.mediaPlaying);
        assertTrue(AudioPlayerHolder.mediaPlayer.isPlaying());

        // Each poll advances the main-looper clock two seconds, then checks whether the socket
        // dialog is showing.
        Hosts.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return MainActivity.socketAlertDialog.isShowing();
        });
        int monitors = MainActivity.monitorCount;
        MainActivity.socketAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.socketAlertDialog.isShowing());
        assertFalse(MainActivity.mediaPlaying);
        // Confirming the dialog stops the ringing and raises monitorCount by exactly one.
        assertEquals(monitors + 1, MainActivity.monitorCount);
    }

    @Test
    public void notificationServiceStartsInForegroundAndStopsDetachingTheListener() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.jsBridge.startNotificationService();
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals("start_notification_service", start.getAction());
        assertEquals("Serviço de notificação iniciado", ShadowToast.getTextOfLatestToast());
        // The service is built with the intent that startNotificationService sent, as start id 1,
        // and must post a foreground notification.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        AudioPlayerHolder.connect(activity, "7");
        // ActivityManager is made to report NotificationService as a running foreground service
        // before stopNotificationService runs.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, NotificationService.class);
        running.foreground = true;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity.jsBridge.stopNotificationService();
        assertNull(AudioPlayerHolder.listener);
        assertEquals("Serviço de notificação interrompido", ShadowToast.getTextOfLatestToast());
        // The stop intent is delivered as start id 2; the service must then stop itself, and a
        // later order no longer rings.
        service.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        newOrder("7");
        assertFalse(MainActivity.mediaPlaying);
    }

    @Test
    public void orderServiceHoldsTheListenerAndIsStartedAgainWhenDestroyed() {
        PrefsHelper.putBoolean2("LoggedIn", true);
        PrefsHelper.putString2("UserId", "7");
        RestartServiceBroadcastReceiver.restartService(context);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());

        ServiceController<Service> service = Robolectric.buildService(Service.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        newOrder("7");
        assertTrue(MainActivity.mediaPlaying);

        // Destroying the order service sends a broadcast addressed to
        // RestartServiceBroadcastReceiver; idling delivers it, and the service is started once
        // more.
        service.destroy();
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(RestartServiceBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Service.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
