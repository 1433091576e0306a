/*
 * Tests MainActivity's web panel under Robolectric by reading its WebView shadow: what it loads,
 * its clients and listeners, and the activity results it handles. setUp stores the licensed
 * domains, the anLiver flag and a JSON list of domains to open outside the app; open builds the
 * activity with an optional URL extra. Page callbacks are invoked directly on the shadow's
 * WebViewClient, WebChromeClient and DownloadListener. onActivityResult is called by hand with the
 * activity's request codes: 201 for the file chooser and 105 for the update flow.
 */
package com.garlevel.lojista.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlevel.lojista.Hosts;
import com.garlevel.lojista.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.support.PrefsHelper;
import app.webui.WebAppInterface;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Hosts.licensed("https://shop.example/", "https://api.example/");
        PrefsHelper.putBoolean2("anLiver", true);
        // Links to wa.me are expected to leave the web view, as the first test checks.
        PrefsHelper.putString2("intentDomains", "[\"wa.me\"]");
    }

    /**
     * A null url leaves the intent without a URL extra, so the main domain loads.
     */
    private MainActivity open(String url) {
        Intent intent = new Intent(context, MainActivity.class);
        if (url != null) {
            intent.putExtra("URL", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    @Test
    public void webPanelLoadsRefreshesFinishesAndOpensIntentDomainsOutside() {
        PrefsHelper.putString2("storeColor", "#1E5AA8");
        MainActivity activity = open(null);
        assertEquals("https://shop.example/", web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getJavascriptInterface("Android") instanceof WebAppInterface);
        // The progress bar is visible while the first page loads.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.swipeRefresh, "mListener")).onRefresh();
        // The refresh listener was read from SwipeRefreshLayout's private mListener field, since
        // the view exposes no getter; calling it caused exactly one reload.
        assertEquals(1, web(activity).getReloadInvocations());

        // reloading is cleared by hand before the page-finished callback, which should then stop
        // the refresh spinner.
        activity.reloading = false;
        web(activity).getWebViewClient().onPageFinished(activity.webView, "https://shop.example/");
        assertTrue(!activity.swipeRefresh.isRefreshing());
        // The script evaluated when the page finishes returns a JSON string, which is stored
        // as-is, quotes included.
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Loja Azul\"");
        assertEquals("\"Loja Azul\"", PrefsHelper.getString("storeName"));
        // This drives the splash animation by hand. If it has not started, the first call sets its
        // start at half of Long.MAX_VALUE. The second call comes that much later, past any
        // duration, so the animation ends, the splash hides and the web view shows.
        activity.screenImage.getAnimation().getTransformation(Long.MAX_VALUE / 2, new android.view.animation.Transformation());
        activity.screenImage.getAnimation().getTransformation(Long.MAX_VALUE, new android.view.animation.Transformation());
        assertEquals(View.GONE, activity.screenImage.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        // wa.me is in intentDomains, so that load is taken over and sent out as ACTION_VIEW; the
        // shop's own URL returns false and stays in the web view.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://wa.me/5511"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://wa.me/5511", outside.getDataString());
        assertTrue(!web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://shop.example/orders"));
    }

    @Test
    public void urlExtraLoadsOnlyOnTheAppsOwnHosts() {
        // Host matching ignores case and port, and http is accepted for the API domain. Another
        // host, a non-web scheme and a javascript: URL all fall back to the main domain.
        assertEquals("https://SHOP.example:8443/orders/7", web(open("https://SHOP.example:8443/orders/7")).getLastLoadedUrl());
        assertEquals("http://api.example/x", web(open("http://api.example/x")).getLastLoadedUrl());
        assertEquals("https://shop.example/", web(open("https://evil.example/")).getLastLoadedUrl());
        assertEquals("https://shop.example/", web(open("ftp://shop.example/file")).getLastLoadedUrl());
        assertEquals("https://shop.example/", web(open("javascript:alert(1)")).getLastLoadedUrl());
    }

    @Test
    public void backStepsBackOrClosesSettingsAndHistoryIsSaved() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The web view must be visible and hold two history entries for back to mean going back.
        activity.webView.setVisibility(View.VISIBLE);
        web(activity).pushEntryToHistory("https://shop.example/");
        web(activity).pushEntryToHistory("https://shop.example/orders");
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());

        // With the static fragment container showing over a hidden web view, back closes the
        // container and shows and reloads the web view. It does not go back in history.
        MainActivity.fragmentContainer.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.INVISIBLE);
        activity.onBackPressed();
        assertEquals(View.GONE, MainActivity.fragmentContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(1, web(activity).getReloadInvocations());
        assertEquals(1, web(activity).getGoBackInvocations());

        Bundle state = new Bundle();
        // Saving state is expected to put something in the bundle.
        controller.saveInstanceState(state);
        assertTrue(!state.isEmpty());
    }

    @Test
    public void faviconIsFetchedFromTheApiDomainWithSocket() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body is the splash drawable's bytes, so a real image comes back.
        Buffer png = new Buffer().readFrom(context.getResources().openRawResource(R.drawable.splash));
        server.enqueue(new MockResponse().setBody(png));
        server.start();
        // With has_socket set, the favicon is expected to come from the API domain, here the mock
        // server.
        PrefsHelper.putBoolean2("has_socket", true);
        PrefsHelper.putString2("anLiverApiDomain", server.url("/").toString());
        // favicon is static; clearing it lets waitFor see this run's fetch and not an earlier one.
        MainActivity.favicon = null;

        open(null);
        Hosts.waitFor(() -> MainActivity.favicon != null);
        assertEquals("/assets/img/favicons/favicon-96x96.png", server.takeRequest().getPath());
        server.shutdown();
    }

    @Test
    public void fileChooserOffersCaptureAndContentAndAnswersThePageOnce() {
        MainActivity activity = open(null);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient client = web(activity).getWebChromeClient();
        // The chooser is opened in multiple mode with image types; true means the activity takes
        // it over and answers later through the callback.
        assertTrue(client.onShowFileChooser(activity.webView, callback, params("image/*")));

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request 201 is the file-chooser code. The chooser wraps a GET_CONTENT intent allowing
        // several picks, matching MODE_OPEN_MULTIPLE, with image capture first among the initial
        // intents.
        assertEquals(201, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The second result for the same code must not reach the page again: the callback answers
        // once, with the single picked URI.
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(picked));
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    @Test
    public void chooserResultsCancelCaptureAndUpdate() {
        MainActivity activity = open(null);
        List<Uri[]> answers = new ArrayList<>();
        // Setting filePathCallback directly puts the activity in the waiting state a chooser
        // leaves.
        activity.filePathCallback = answers::add;
        // Cancelling answers the page with null.
        activity.onActivityResult(201, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(0));

        activity.filePathCallback = answers::add;
        // With no photo URI and no result data, an OK result falls back to the stored video URI.
        activity.photoUriString = null;
        activity.videoUriString = "content://media/external/video/media/3";
        activity.onActivityResult(201, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/video/media/3")}, answers.get(1));
        // The callback was already answered; a further cancel must not throw.
        activity.onActivityResult(201, Activity.RESULT_CANCELED, null);

        // For request 105, result 1 is Activity.RESULT_FIRST_USER, treated as a failed download
        // that leaves the activity open. RESULT_CANCELED asks for the update and finishes the
        // activity.
        activity.onActivityResult(105, 1, null);
        assertEquals("App download failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onActivityResult(105, Activity.RESULT_CANCELED, null);
        assertEquals("Kindly update this app", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadIsEnqueuedWithCookieAndAgentWithoutStoragePermission() {
        MainActivity activity = open(null);
        // The cookie set for the shop URL should be copied into the download request.
        android.webkit.CookieManager.getInstance().setCookie("https://shop.example/", "session=abc");
        // The listener is expected to enqueue a DownloadManager request carrying the page's user
        // agent and cookie, and to show a toast.
        web(activity).getDownloadListener().onDownloadStart("https://shop.example/report.pdf", "TestAgent",
                "attachment; filename=report.pdf", "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("https://shop.example/report.pdf"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "TestAgent")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "session=abc")));
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());

        // With only the camera permission granted and storage permission still absent, a second
        // download with an empty content disposition is enqueued too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        web(activity).getDownloadListener().onDownloadStart("https://shop.example/b.pdf", "TestAgent", "", "application/pdf", 10);
        assertEquals(2, downloads.getRequestCount());
    }

    /**
     * Minimal FileChooserParams: multiple mode, the given accept types, capture off, and no title,
     * filename hint or intent.
     */
    private static WebChromeClient.FileChooserParams params(String... types) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            @Override
            public String[] getAcceptTypes() {
                return types;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }
}
