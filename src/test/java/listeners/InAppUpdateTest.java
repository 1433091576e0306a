/*
 * Robolectric tests of MainActivity's in-app update check against Play Core's
 * FakeAppUpdateManager. PlayStore makes AppUpdateManagerFactory.create return the fake that setUp
 * stores. RecordingStore intercepts startUpdateFlowForResult on that fake, records the request
 * code in the static flows list, then runs the fake's own code. instrumentedPackages lets
 * Robolectric apply these shadows to the Play Core classes. Before each launch, setUp clears
 * flows, installs the fake and calls Hosts.licensed with two domains.
 */
package listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.garlevel.lojista.ui.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import com.garlevel.lojista.Hosts;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.support.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InAppUpdateTest.PlayStore.class, InAppUpdateTest.RecordingStore.class},
        instrumentedPackages = "com.google.android.play.core.appupdate")
public class InAppUpdateTest {
    // Static because Robolectric, not the test, creates the shadow instances that append to it.
    // setUp clears it.
    static final List<Integer> flows = new ArrayList<>();
    private final FakeAppUpdateManager store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());

    /** The Play Store can't be had here: the app store answers through the maker's fake. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStore {
        static AppUpdateManager manager;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Returns whatever setUp stored, whatever context is passed.
            return manager;
        }
    }

    /** Records each update flow the app starts on the fake, then lets the fake run it. */
    @Implements(FakeAppUpdateManager.class)
    public static class RecordingStore {
        @RealObject
        FakeAppUpdateManager real;

        @Implementation
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) throws Throwable {
            flows.add(requestCode);
            // Shadow.directMethodName names the fake's original method body, which Robolectric
            // keeps beside the shadowed method. Invoking it on real through a private lookup runs
            // the fake's behaviour without re-entering this shadow, so the flow becomes visible.
            return (boolean) MethodHandles.privateLookupIn(FakeAppUpdateManager.class, MethodHandles.lookup()).findVirtual(
                    FakeAppUpdateManager.class, Shadow.directMethodName(FakeAppUpdateManager.class.getName(), "startUpdateFlowForResult"),
                    MethodType.methodType(boolean.class, AppUpdateInfo.class, int.class, Activity.class, int.class))
                    .invoke(real, info, type, activity, requestCode);
        }
    }

    @Before
    public void setUp() {
        flows.clear();
        PlayStore.manager = store;
        Hosts.licensed("https://shop.example/", "https://api.example/");
    }

    @Test
    public void availableUpdateStartsImmediateFlowAndIsResumedWhileInProgress() {
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the activity starts and the main looper drains, exactly one flow is recorded, with
        // request code 105.
        assertEquals(Arrays.asList(105), flows);
        assertTrue(store.isImmediateFlowVisible());
        // The update flow starts alongside the licence refusal toast.
        assertEquals("This copy of the app is not licensed.", ShadowToast.getTextOfLatestToast());

        store.userAcceptsUpdate();
        store.downloadStarts();
        // With the download in progress, resuming starts the immediate flow again, which records a
        // second 105.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(105, 105), flows);
    }

    @Test
    public void noUpdateStartsNothing() {
        store.setUpdateNotAvailable();
        // Pausing and resuming covers the resume path too: no flow starts and no toast is shown.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flows.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
