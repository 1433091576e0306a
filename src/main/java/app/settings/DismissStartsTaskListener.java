package app.settings;

import android.content.DialogInterface;

import com.garlevel.lojista.ui.MainActivity;

public final class DismissStartsTaskListener implements DialogInterface.OnDismissListener
{
  public final MainActivity activity;
  public DismissStartsTaskListener(MainActivity ac)
  {
    this.activity = ac;
  }
  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    // Every dismissal starts a new worker bound to this activity.
    this.activity.new NotificationSoundMonitor().start();
  }
}
