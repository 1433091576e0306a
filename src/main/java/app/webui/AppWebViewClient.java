/*
 * Copies the page's stored store name into preferences after each page load, and hands any link
 * whose URL contains a stored domain to an outside app instead of the web view. Both steps use
 * static PrefsHelper calls; the constructor creates a PrefsHelper with the context first.
 */
package app.webui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import app.support.PrefsHelper;

public class AppWebViewClient extends WebViewClient {
    public static final String TAG = AppWebViewClient.class.getSimpleName();
    public Context context;

    public AppWebViewClient(Context context) {
        this.context = context;
        new PrefsHelper(this.context);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The callback receives the JavaScript result as JSON, so a stored name arrives quoted and
        // a missing key arrives as the text null; either form is stored as it comes.
        view.evaluateJavascript("javascript:" + "window" + ".localStorage.getItem('storeName')",
                s -> PrefsHelper.putString2("storeName", s));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading: " + url);
        // The preference must hold a JSON array of strings; each call reads and parses it again.
        String json = PrefsHelper.getString("intentDomains");
        Log.d(TAG, "shouldOverrideUrlLoading: " + json);
        boolean doNotOverrideUrl = false;
        // URLs that contain one of the stored domains are handed to an external app
        JsonArray rules = new JsonParser().parse(json).getAsJsonArray();
        for (int i = 0; i < rules.size(); i++) {
            String host = rules.get(i).getAsString();
            if (url.contains(host)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                doNotOverrideUrl = true;
                break;
            }
        }
        // Returning true stops the web view from loading the URL; with no match, the default
        // behaviour of the base client decides.
        return doNotOverrideUrl || super.shouldOverrideUrlLoading(view, url);
    }
}
