package com.garlevel.lojista;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.support.PrefsHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test set-up shared by the jobs' tests. */
public final class Hosts {
    /** Preferences of this test's application, with the domains the licence check leaves. */
    public static void licensed(String mainDomain, String apiDomain) {
        new PrefsHelper(RuntimeEnvironment.getApplication());
        PrefsHelper.putString2("anLiverMainDomain", mainDomain);
        PrefsHelper.putString2("anLiverApiDomain", apiDomain);
    }

    /** Lets work done on other threads (network, print tasks) come back to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
