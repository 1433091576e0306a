/*
 * Hosts the store's web interface in a WebView and connects it to native features: file and camera
 * results, in-app updates, push token upload and alert tones. onCreate copies saved domains into
 * Constant, builds the API service, sets up the WebView with a JavaScript bridge, and loads either
 * an intent URL whose host matches a saved domain or the main domain. onResume builds an alert
 * dialog and starts a monitor that re-checks every 2000 ms through the activity handler until a
 * tone is playing, then hands off to MainActivityRunnable. onPause sets resumed to false and
 * clears the handler, which ends the polling.
 */
package com.garlevel.lojista.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import com.garlevel.lojista.R;
import com.garlevel.lojista.Service.FirebaseMessageService;
import com.garlevel.lojista.restarter.RestartServiceBroadcastReceiver;
import com.garlevel.lojista.util.Constant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Response;

import holders.MainActivityTagHolder;

import listeners.SwipeRefreshListener;

import listeners.UpdateCheckListener;

import app.service.AudioPlayerHolder;

import api.ApiService;

import network.ApiClient;

import firebase.FirebaseHandler;

import callbacks.WebViewListener;

import app.settings.BackKeyListener;
import app.settings.DismissStartsPageCacheListener;
import app.settings.DismissStartsTaskListener;
import app.settings.FileDownloadListener;
import app.settings.MainActivityRunnable;
import app.settings.MainWebViewClient;
import app.settings.ResetSmsTokenDialogListener;
import app.settings.StopMediaDialogListener;
import app.settings.UpdateInfoListener;

import app.support.PrefsHelper;
import app.support.PrinterHelper;
import app.support.RetryingCallback;

import app.webui.WebAppInterface;

import app.prinetro.PrineTroClient;

public class MainActivity extends AppCompatActivity
        implements WebViewListener {

    public static MainActivityTagHolder sharedClient;
    public static Bitmap favicon;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread in normal
     * startup; both monitors repost themselves through it and onPause clears it.
     */
    public final Handler handler;
    public static AlertDialog alertDialog;
    public static ApiService apiService;
    public static AlertDialog socketAlertDialog;
    /**
     * Polled by MediaPlayerMonitor; onCreate sets it to false after releasing
     * AudioPlayerHolder.mediaPlayer.
     */
    public static boolean mediaPlaying = false;
    public static boolean monitorActive = false;
    /**
     * Raised by every monitor constructor; in this class it is only read for logging, so it counts
     * the monitors created across resumes.
     */
    public static int monitorCount = 0;
    /**
     * Static; onBackPressed checks its visibility to decide whether back closes this overlay or
     * moves back in the WebView history.
     */
    public static FragmentContainerView fragmentContainer;
    public WebView webView;
    public ImageView screenImage;
    public WebAppInterface jsBridge;
    /**
     * onActivityResult hands a value to the page and then clears this field, except on cancel,
     * where it passes null and returns without clearing it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Camera output location, used when a result carries no data; a photo path takes precedence
     * over videoUriString.
     */
    public String photoUriString;
    public String videoUriString;
    public String url;
    public ProgressBar progressBar;
    /**
     * Set before the reload in onBackPressed and cleared in onDestroy.
     */
    public boolean reloading;
    /**
     * Gate for both monitors: true from onResume until onPause, and each run stops reposting once
     * it reads false.
     */
    public boolean resumed;
    public AppUpdateManager appUpdateManager;
    public CustomSwipeToRefresh swipeRefresh;

    public MainActivity() {
        // Captured at construction so the handler posts to the thread that created the activity,
        // not to the monitor threads that later call postDelayed.
        this.handler = new Handler(Looper.myLooper());
    }

    /**
     * Request 201 is the file chooser. API 28 and later take a short path that uses one URI; older
     * versions also handle multi-select ClipData and thumbnail bitmaps. Request 105 is the in-app
     * update flow and is checked after either path.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // WebView expects the chooser callback to receive a value, so cancel sends null; the
            // return also skips the update-result check.
            if (resultCode == RESULT_CANCELED && requestCode == 201) {
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                return;
            }
            Uri[] results = null;
            if (filePathCallback != null) {
                // A picked content URI wins. With no data, the camera output path is used instead:
                // photoUriString first, then videoUriString.
                if (data != null && data.getData() != null) {
                    results = new Uri[]{data.getData()};
                } else {
                    // Example: with photoUriString null and videoUriString set, the page receives
                    // the video URI.
                    results = new Uri[]{Uri.parse(photoUriString != null ? photoUriString : videoUriString)};
                }
                filePathCallback.onReceiveValue(results);
                // Clearing the field stops a later result from delivering a second value to the
                // same callback.
                filePathCallback = null;
            }
        } else {
            // results stays null unless the result is RESULT_OK for request 201, so any other
            // result gives the page null.
            Uri[] results = null;
            if (resultCode == RESULT_CANCELED && requestCode == 201) {
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                return;
            } else if (resultCode == RESULT_OK && requestCode == 201) {
                Log.w("MainActivity", "request file");

                if (filePathCallback == null) return;

                ClipData clipData = null;
                String dataString = null;

                try {
                    // If data is null this throws, and the catch leaves both values null, which
                    // leads to the camera-path branch below.
                    clipData = data.getClipData();
                    dataString = data.getDataString();
                } catch (Exception ignored) {
                    clipData = null;
                }

                // Used when the intent carried neither ClipData nor a data string but a camera
                // output path was prepared.
                if ((clipData == null && dataString == null) && (photoUriString != null || videoUriString != null)) {

                    results = new Uri[]{Uri.parse(photoUriString != null ? photoUriString : videoUriString)};
                } else {
                    if (clipData != null) {
                        // One URI per selected item: picking three images gives an array of length
                        // 3.
                        results = new Uri[clipData.getItemCount()];

                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else {
                        try {
                            // A thumbnail-only camera result carries a Bitmap under "data". It is
                            // inserted into MediaStore and the returned URI string is used. If
                            // this throws, dataString keeps the intent's own data string; with
                            // neither, the page gets null.
                            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            dataString = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, null, null);
                        } catch (Exception ignored) {
                        }
                        // If both the bitmap insert and the intent data string are missing,
                        // results stays null.
                        if (dataString != null) results = new Uri[]{Uri.parse(dataString)};

                    }
                }
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
        // Cancelling this request closes the activity. A failed update only shows a toast and leaves
        // the activity open.
        if (requestCode == 105) {
            Log.d("MainActivity", "onActivityResult: App REQUEST CODE");
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Kindly update this app", Toast.LENGTH_LONG).show();
                finish();
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Neither branch calls super, so back never finishes the activity here. With the overlay
     * showing, back hides it, shows the page and reloads it.
     */
    @Override
    public void onBackPressed() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            reloading = true;
            webView.reload();
        } else if (webView.getVisibility() == View.VISIBLE) {
            webView.goBack();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast", "CutPasteId"})
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses request code 106; onRequestPermissionsResult has no branch for 106, so the answer
        // is not acted on here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 106);
        }
        setContentView(R.layout.activity_main);
        fragmentContainer = findViewById(R.id.fragment_container_view);
        PrinterHelper.setFullScreen(getWindow());

        // Built with this context before any static PrefsHelper getter below is read.
        new PrefsHelper(this);

        if (PrefsHelper.getBoolean("has_socket")) {
            String socketUrl = PrefsHelper.getString("anLiverApiDomain");
            // Drops the stored domain's last character, so a value ending in a slash joins the
            // favicon path with a single slash.
            socketUrl = socketUrl.substring(0, socketUrl.length() - 1);
            new FaviconLoadTask().execute(socketUrl + "/assets/img/favicons/favicon-96x96.png");
        }

        // Lazily creates the shared in-app update component
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // UpdateInfoListener receives the result on the main thread; onResume repeats the check
        // with an immediate-update listener.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        UpdateInfoListener taskListener = new UpdateInfoListener(this);

        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, taskListener);

        progressBar = findViewById(R.id.progress_circular);
        screenImage = findViewById(R.id.screen_iv);
        // The spinner is shown and tinted only when a store color was saved; SplashScreenActivity
        // fetches and stores that value.
        if (!PrefsHelper.getString("storeColor").equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(PrefsHelper.getString("storeColor")), PorterDuff.Mode.MULTIPLY);
        }

        // Set before the API client is built and before isAppUrl compares intent URLs against
        // these domains.
        Constant.MAIN_DOMAIN = PrefsHelper.getString("anLiverMainDomain");
        Constant.API_DOMAIN = PrefsHelper.getString("anLiverApiDomain");
        apiService = ApiClient.getClient().create(ApiService.class);

        new FirebaseHandler(this);
        swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));

        webView = findViewById(R.id.webChart);

        jsBridge = new WebAppInterface(this, webView, this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page scripts reach jsBridge as window.Android; JavaScript must be enabled first for that
        // to work.
        webView.addJavascriptInterface(jsBridge, "Android");

        webSettings.setUserAgentString("FoodomaaAndroidWebViewUA");
        // Remote debugging of the page and its bridge is only open in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        final Bundle extras = getIntent().getExtras();

        // A tone left over from a push is reset and the sms_token flag cleared, so a fresh launch
        // starts silent.
        if (FirebaseMessageService.mediaPlayer != null) {
            FirebaseMessageService.mediaPlayer.reset();
            PrefsHelper.putBoolean2("sms_token", false);
        }

        if (AudioPlayerHolder.mediaPlayer != null) {
            AudioPlayerHolder.mediaPlayer.release();
            mediaPlaying = false;
        }

        // Only the "URL" extra is read; other extras are logged and ignored.
        if (extras != null) {
            // extras can be empty bundle
            Log.d("MainActivity", "setWebView: " + extras.toString());
            if (extras.containsKey("URL")) {
                url = extras.getString("URL");
                Log.d("MainActivity", "Extras: " + url);
            }

        }
        Log.d("MainActivity", "setWebView: " + url);
        // An intent URL loads only if its host matches a configured domain; anything else, or no
        // URL, loads MAIN_DOMAIN.
        if (url != null && isAppUrl(url)) {
            Log.d("MainActivity", "setWebView: " + url);
            webView.loadUrl(url);
        } else {
            webView.loadUrl(Constant.MAIN_DOMAIN);
        }
        webView.setWebViewClient(new MainWebViewClient(this, this));
        webView.setDownloadListener(new FileDownloadListener(this));
        webView.setOnKeyListener(new BackKeyListener(this));

        // The chrome client also receives swipeRefresh besides the WebView.
        final PrineTroClient fileChooseClient = new PrineTroClient(this, webView, swipeRefresh);

        webView.setWebChromeClient(fileChooseClient);

    }

    /**
     * True only for http or https URLs whose host equals, ignoring case, the host of MAIN_DOMAIN
     * or API_DOMAIN. Path and query do not matter. A URL without a host, or with another scheme
     * such as file, returns false, and a null domain is skipped.
     */
    private static boolean isAppUrl(String target) {
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        for (String domain : new String[]{Constant.MAIN_DOMAIN, Constant.API_DOMAIN}) {
            if (domain != null && host.equalsIgnoreCase(Uri.parse(domain).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the push registration token that FirebaseHandler stored, with the store owner's auth
     * token, to the API.
     */
    public static void sendFcmTokenToServer(String token) {
        // Only the response code is logged; failure handling is left to RetryingCallback.
        apiService.savePushToken(token, PrefsHelper.getString("fcm_token")).enqueue(new RetryingCallback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.d("MainActivity", "sendFcmTokenToServer: " + response.code());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reloading = false;
        // Child views are removed before destroy so the WebView is torn down empty.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whether or not there is history, so on the first page the key does
        // nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending monitor checks are dropped, so only the monitor that onResume starts polls.
        resumed = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the permission request was granted or not
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, call the function to select image
            PrinterHelper.openImagePicker(this, WebAppInterface.pendingItemId);
            // The image-source dialog held by WebAppInterface is dismissed once the picker opens
            // after the grant.
            WebAppInterface.imageDialog.dismiss();
        }
        // Request 104 opens the printer dialog only after the grant.
        if (requestCode == 104 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PrinterHelper.showPrinterDialog(this);
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView history saved in onSaveInstanceState.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The socket service is restarted only for a logged-in user with has_socket set.
        if (PrefsHelper.getBoolean("LoggedIn")) {
            Log.d("MainActivity", "HAS SOCKET: " + PrefsHelper.getBoolean("has_socket"));
            if (PrefsHelper.getBoolean("has_socket")) {
                // if has socket service run it
                RestartServiceBroadcastReceiver.restartService(getApplicationContext());
            }
        }
        // Set before a monitor starts so its first run does not stop at once.
        resumed = true;
        // Socket mode pairs socketAlertDialog with MediaPlayerMonitor; otherwise alertDialog pairs
        // with NotificationSoundMonitor. Both dialogs are only built here, not shown.
        if (PrefsHelper.getBoolean("has_socket")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.toneAlertTitle);
            builder.setMessage(R.string.toneAlertMessage);
            builder.setPositiveButton(R.string.toneAlertPositiveButton, StopMediaDialogListener.instance);

            socketAlertDialog = builder.create();
            socketAlertDialog.setOnDismissListener(new DismissStartsPageCacheListener(this));
            final MediaPlayerMonitor playing = new MediaPlayerMonitor();
            // start() runs the first check on a new thread; later checks are reposted to handler
            // and run on its looper every 2000 ms.
            playing.start();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.toneAlertTitle);
            builder.setMessage(R.string.toneAlertMessage);
            builder.setPositiveButton(R.string.toneAlertPositiveButton, ResetSmsTokenDialogListener.instance);

            alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DismissStartsTaskListener(this));
            final NotificationSoundMonitor soundMonitor = new NotificationSoundMonitor();
            soundMonitor.start();
        }
        Log.d("MainActivity", "onResume: STARTED");
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Same check as in onCreate, but the listener is given the IMMEDIATE update type on every
        // resume.
        UpdateCheckListener taskListener = new UpdateCheckListener(this, AppUpdateType.IMMEDIATE);

        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, taskListener);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the bundle that onRestoreInstanceState passes back.
        webView.saveState(outState);
    }

    /**
     * Fetches a bitmap off the main thread into the static favicon. The field is nulled first, so
     * a failed download leaves it null. onPostExecute adds nothing beyond super.
     */
    public class FaviconLoadTask extends AsyncTask<String, Void, Object> {
        @Override
        public Object doInBackground(String... faviconUrl) {
            Bitmap favImage = null;
            favicon = null;

            try (InputStream faviconStream = new URL(faviconUrl[0]).openStream()) {
                favImage = BitmapFactory.decodeStream(faviconStream);
                favicon = favImage;

            } catch (IOException e) {
                e.printStackTrace();
            }

            return favImage;
        }

        @Override
        public void onPostExecute(Object favImage) {
            super.onPostExecute(favImage);
        }
    }

    /**
     * Each run is a single check. If not resumed, it drops pending reposts and stops. If a tone is
     * playing, it hands MainActivityRunnable case 0 to the UI thread and stops. Otherwise it
     * reposts itself 2000 ms later.
     */
    public class MediaPlayerMonitor extends Thread {
        public final MainActivity activity = MainActivity.this;

        public MediaPlayerMonitor() {
            monitorCount++;

            monitorActive = true;

        }

        @Override
        public void run() {
            if (!resumed) {
                handler.removeCallbacks(this);
            } else {
                Log.d("MainActivity", "run: WORKING" + monitorCount);
                if (mediaPlaying) {
                    Log.d("MainActivity", "run: " + AudioPlayerHolder.mediaPlayer);
                    // No repost follows, so polling ends once the runnable is handed to the UI
                    // thread.
                    runOnUiThread(new MainActivityRunnable(this, this, 0));
                } else {
                    handler.postDelayed(this, 2000);
                }
            }
        }
    }

    /**
     * Same polling as MediaPlayerMonitor, but it waits for FirebaseMessageService.mediaPlayer to
     * be non-null and then runs MainActivityRunnable case 1.
     */
    public class NotificationSoundMonitor extends Thread {
        public static final int zeroValue = 0;
        public final MainActivity activity = MainActivity.this;

        /**
         * Construction alone marks a monitor active and counts it, before start() is called.
         */
        public NotificationSoundMonitor() {
            monitorCount++;

            monitorActive = true;
        }

        @Override
        public void run() {
            if (!resumed) {
                handler.removeCallbacks(this);
            } else {
                Log.d("MainActivity", "run: WORKING" + monitorCount);
                // FirebaseMessageService.mediaPlayer becoming non-null is the signal here, in
                // place of the mediaPlaying flag.
                if (FirebaseMessageService.mediaPlayer != null) {
                    runOnUiThread(new MainActivityRunnable(this, this, 1));
                } else {
                    handler.postDelayed(this, 2000);
                }
            }
        }
    }
}
