/*
 * Serves as the success callback for an app-update info query. Only when a developer-triggered
 * update is already in progress does it restart the update flow on the activity's appUpdateManager
 * with the stored updateType; every other availability state is ignored.
 */
package listeners;

import android.content.IntentSender;
import android.util.Log;

import com.garlevel.lojista.ui.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * On resume: an update that is already in progress is resumed with request 105.
 */
public final class UpdateCheckListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity activity;
    public final int updateType;

    public UpdateCheckListener(MainActivity activity, int updateType) {
        this.activity = activity;
        this.updateType = updateType;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                // Request code 105 identifies this flow's result in the activity; a send failure
                // is only logged.
                activity.appUpdateManager.startUpdateFlowForResult(info, updateType, activity, 105);
            } catch (IntentSender.SendIntentException ex) {
                Log.e("MainActivity", "Update resume failed", ex);
            }
        }
    }
}
