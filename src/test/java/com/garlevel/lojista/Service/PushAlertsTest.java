/*
 * Tests push features through MainActivity's JavaScript bridge and FirebaseMessageService. Tone
 * choice goes through a single-choice AlertDialog that stores both the list position and the tone
 * resource in preferences. Sign-in and sign-out go through registerFcm and logoutStoreOwner, after
 * a push token is first delivered to the service. An incoming push arrives as a raw receive intent
 * and is expected to ring, post a notification and raise MainActivity's alert dialog. The static
 * mediaPlayer, alertDialog and monitorCount outlive each test, so setUp clears the player.
 */
package com.garlevel.lojista.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garlevel.lojista.Hosts;
import com.garlevel.lojista.R;
import com.garlevel.lojista.ui.MainActivity;
import com.garlevel.lojista.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.support.PrefsHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAlertsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer shadow needs media info for a data source before it can
        // prepare; every source here is 300 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The player is static, so one left by an earlier test would carry its playing state over.
        FirebaseMessageService.mediaPlayer = null;
        Hosts.licensed("https://shop.example/", "https://api.example/");
    }

    @Test
    public void toneChoiceIsPlayedAndStored() throws Exception {
        // The stored position 2 should come back as the checked row.
        PrefsHelper.putInt2(Constant.TONE_ITEM_POSITION, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Run off the main thread like a page call; the dialog is awaited by idling the main
        // looper.
        new Thread(activity.jsBridge::openPushNotificationToneSettings).start();
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tones = dialog.getListView();
        // Eleven tones are expected; position 2 maps to R.raw.alert_2 and position 7 to
        // R.raw.chime_1.
        assertEquals(11, tones.getCount());
        assertEquals(2, tones.getCheckedItemPosition());
        // OK saves the checked tone's raw resource id under notification_tone; idling lets the
        // work posted by the click run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.raw.alert_2, PrefsHelper.getInt("notification_tone"));

        activity.jsBridge.openPushNotificationToneSettings();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tones = dialog.getListView();

        // Row 7 is picked before OK, so both the position and the tone id change.
        tones.performItemClick(tones, 7, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, PrefsHelper.getInt(Constant.TONE_ITEM_POSITION));
        assertEquals(R.raw.chime_1, PrefsHelper.getInt("notification_tone"));
    }

    @Test
    public void signInSendsThePushTokenAndSignOutForgetsTheStore() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        PrefsHelper.putString2("anLiverApiDomain", server.url("/").toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets work MainActivity posted at start-up run before the token arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // A NEW_TOKEN intent with a token extra hands push-1 to the service as its new token,
        // which registerFcm later sends.
        Robolectric.setupService(FirebaseMessageService.class).handleIntent(
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-1"));

        // The auth token and the stored push token are expected together in one form-encoded
        // request.
        activity.jsBridge.registerFcm("auth-1", "7");
        assertTrue(PrefsHelper.getBoolean("LoggedIn"));
        assertEquals("7", PrefsHelper.getString("UserId"));
        RecordedRequest sent = server.takeRequest();
        assertEquals("/api/store-owner/save-push-token", sent.getPath());
        assertEquals("token=auth-1&push_token=push-1", sent.getBody().readUtf8());

        // Logout drops the login flag and removes UserId from preferences entirely rather than
        // blanking it.
        activity.jsBridge.logoutStoreOwner();
        assertFalse(PrefsHelper.getBoolean("LoggedIn"));
        assertFalse(PrefsHelper.preferences.contains("UserId"));
        server.shutdown();
    }

    @Test
    public void pushRingsNotifiesAndTheDialogStopsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A c2dm RECEIVE intent with plain extras reaches the service as an incoming data message
        // carrying title, message and url.
        Robolectric.setupService(FirebaseMessageService.class).handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Pedido #12").putExtra("message", "Novo pedido").putExtra("url", "https://shop.example/orders/12"));

        assertTrue(FirebaseMessageService.mediaPlayer.isPlaying());
        assertTrue(FirebaseMessageService.mediaPlayer.isLooping());
        // sms_token is true while the alert rings and is expected to be cleared once the dialog is
        // acknowledged.
        assertTrue(PrefsHelper.getBoolean("sms_token"));
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's tap intent keeps the order URL in its URL extra; the test replays it
        // at the end.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("https://shop.example/orders/12", open.getStringExtra("URL"));

        // Each try moves the main looper's clock forward 2 seconds, so delayed posts that raise
        // the dialog come due.
        Hosts.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return MainActivity.alertDialog.isShowing();
        });
        // The count is read before the click; acknowledging should raise it by exactly one.
        int monitors = MainActivity.monitorCount;
        MainActivity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.alertDialog.isShowing());
        assertFalse(FirebaseMessageService.mediaPlayer.isPlaying());
        assertFalse(PrefsHelper.getBoolean("sms_token"));
        assertEquals(monitors + 1, MainActivity.monitorCount);

        // Opening MainActivity with the notification's intent loads the order page, a URL on the
        // main domain.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("https://shop.example/orders/12", shadowOf(opened.webView).getLastLoadedUrl());
    }
}
