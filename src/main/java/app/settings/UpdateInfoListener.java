package app.settings;

import android.content.IntentSender;
import android.util.Log;

import app.support.PrinterHelper;

import com.garlevel.lojista.ui.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo>
{
  public final MainActivity activity;

  public UpdateInfoListener(MainActivity ac)
  {
    this.activity = ac;
  }

  @Override
  public final void onSuccess(AppUpdateInfo info)
  {
    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)))
    {
      try
      {
        this.activity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this.activity, 105);
      } catch (IntentSender.SendIntentException ex)
      {
        // A failed launch is only logged; the license check below still runs.
        ex.printStackTrace();
      }
      // Runs only when an update is available.
      PrinterHelper.checkLicense(this.activity, new ToastUpdateCallback(this.activity));
      Log.d("MainActivity", "Update available");
    }
    else
    {
      Log.d("MainActivity", "No Update available");
    }
  }
}
