/*
 * Finds the launcher activity through the package manager and follows the chain of started
 * activities one at a time. Each activity is built with the intent that started it, and the main
 * looper is drained. New toasts, a newly shown dialog's texts and the web view's last URL are then
 * printed. The chain ends at the first activity that starts no other.
 */
package com.garlevel.lojista;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric: launches the manifest's launcher activity,
 * follows each activity it starts, and prints what a user would see. Run by the README's start
 * command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first match is taken; setClassName turns the query intent into an explicit one.
        Intent next = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Dialog shownDialog = null;
        // The toast count and the last printed dialog span the whole chain, so each step prints
        // only what is new.
        int toasts = 0;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== activity " + type.getSimpleName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is printed only if it differs from the last one printed and is still
            // showing.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Only activities whose layout holds R.id.webChart have a web view to report.
            WebView webView = activity.findViewById(R.id.webChart);
            if (webView != null) {
                System.out.println("web view loads: " + shadowOf(webView).getLastLoadedUrl());
            }
            // Null when the activity started nothing, which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Walks the view tree depth first, printing each visible TextView, buttons included, indented
     * under the dialog heading.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
