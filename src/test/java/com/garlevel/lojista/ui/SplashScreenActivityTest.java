/*
 * Robolectric tests that drive SplashScreenActivity through its start-up branches: no network,
 * licence refusal, a licensed start that loads remote settings from a MockWebServer, and a failing
 * settings call that is retried. The last two tests call PrinterHelper.checkLicense directly on
 * canned licence answers. Every test shares state through the static PrefsHelper preferences and
 * the static Constant.LICENSE_BACK_STR, and setUp resets the latter before each test. storeLicence
 * pre-writes the licence flags and points both domains at the mock server.
 */
package com.garlevel.lojista.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.garlevel.lojista.Hosts;
import com.garlevel.lojista.R;
import com.garlevel.lojista.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.support.PrefsHelper;
import app.support.PrinterHelper;
import app.support.UpdateCallback;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured once, at class load, so setUp can write the default licence answer back after the
     * checkLicense tests overwrite this static.
     */
    private static final String REFUSAL = Constant.LICENSE_BACK_STR;

    @Before
    public void setUp() {
        // Binds PrefsHelper to this test's application. Every static PrefsHelper call below runs
        // only after this.
        new PrefsHelper(context);
        Constant.LICENSE_BACK_STR = REFUSAL;
    }

    @Test
    public void noConnectionShowsDialogWhoseButtonStartsTheSplashAgain() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog can't be dismissed by touching outside it, only through its button.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        ((Button) dialog.findViewById(R.id.btnGoOut)).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        Intent again = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), again.getComponent().getClassName());
        // The no-connection branch leaves the licence-checked flag unset.
        assertFalse(PrefsHelper.getBoolean("anLiveChecked"));
    }

    @Test
    public void licenceRefusalToastsItsMessageThenAskForALicensedApp() {
        // With the default answer restored in setUp, the first launch toasts the refusal message,
        // records the check and starts no activity.
        SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("This copy of the app is not licensed.", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsHelper.getBoolean("anLiveChecked"));
        assertEquals(null, shadowOf(first).getNextStartedActivity());

        // Preferences persist within a test, so this launch sees anLiveChecked already true and
        // shows a different, fixed prompt. It still starts nothing.
        SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("Please try to install Licensed App", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void behindTheLicenceSavesRemoteSettingsAndOpensMainActivity() throws Exception {
        MockWebServer server = new MockWebServer();
        // Answers by path: /storeColor gets a JSON object, and any other path gets a JSON array of
        // domains.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/storeColor")) {
                    return new MockResponse().setBody("{\"value\":\"#1E5AA8\"}");
                }
                return new MockResponse().setBody("[\"maps.example.org\"]");
            }
        });
        server.start();
        storeLicence(server);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is already started when the settings arrive, so the test waits on
        // Hosts.waitFor until both preferences are non-empty instead of reading them at once.
        Hosts.waitFor(() -> !PrefsHelper.getString("intentDomains").isEmpty()
                && !PrefsHelper.getString("storeColor").isEmpty());
        assertEquals("#1E5AA8", PrefsHelper.getString("storeColor"));
        // The domains are stored in list form, "[maps.example.org]", not as the raw JSON.
        assertEquals("[maps.example.org]", PrefsHelper.getString("intentDomains"));
        server.shutdown();
    }

    @Test
    public void failedSettingsCallIsRetriedThreeTimesAndDomainsFallBackToEmpty() throws Exception {
        AtomicInteger colorCalls = new AtomicInteger();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/storeColor")) {
                    // Only colour requests are counted. Every request, counted or not, gets HTTP
                    // 500.
                    colorCalls.incrementAndGet();
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        storeLicence(server);
        // The pre-seeded colour shows that failed calls leave the earlier value in place.
        PrefsHelper.putString2("storeColor", "#000000");

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // Four calls are the first attempt plus three retries. After failure, the domains fall
        // back to "[]".
        Hosts.waitFor(() -> colorCalls.get() == 4 && PrefsHelper.getString("intentDomains").equals("[]"));
        // The pause and the drained main looper give a fifth attempt or a late write time to
        // appear, so an exact count of 4 shows that the retries stop.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, colorCalls.get());
        assertEquals("#000000", PrefsHelper.getString("storeColor"));
        server.shutdown();
    }

    @Test
    public void checkLicenseAcceptsStoresDomainsAndSocketFlag() {
        Constant.LICENSE_BACK_STR = "{\"success\":true,\"base_url\":\"shop.example\",\"main_domain\":\"api.example\",\"has_socket\":1}";
        PrinterHelper.checkLicense(context, recorder);

        assertEquals(Arrays.asList("success"), answers);
        assertTrue(PrefsHelper.getBoolean("anLiver"));
        assertTrue(PrefsHelper.getBoolean("has_socket"));
        assertEquals("https://shop.example/", PrefsHelper.getString("anLiverMainDomain"));
        assertEquals("https://api.example/", PrefsHelper.getString("anLiverApiDomain"));
        assertTrue(PrefsHelper.getBoolean("anLiveChecked"));
    }

    @Test
    public void checkLicenseMarksMalformedAnswerChecked() {
        // An unparseable answer fires neither callback, yet the check is still recorded.
        Constant.LICENSE_BACK_STR = "not json";
        PrinterHelper.checkLicense(context, recorder);
        assertTrue(answers.isEmpty());
        assertTrue(PrefsHelper.getBoolean("anLiveChecked"));
    }

    /**
     * Holds, in call order, "success" for each onSuccess and the message for each onError. JUnit
     * makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();
    private final UpdateCallback recorder = new UpdateCallback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onError(String errorMessage) {
            answers.add(errorMessage);
        }
    };

    /**
     * Marks the licence as checked and granted. Both domains become the server's root URL, so
     * every settings request reaches the mock server.
     */
    private static void storeLicence(MockWebServer server) {
        PrefsHelper.putBoolean2("anLiveChecked", true);
        PrefsHelper.putBoolean2("anLiver", true);
        PrefsHelper.putString2("anLiverMainDomain", server.url("/").toString());
        PrefsHelper.putString2("anLiverApiDomain", server.url("/").toString());
    }
}
