package app.settings;

import android.content.DialogInterface;

import com.garlevel.lojista.ui.MainActivity;

public final class DismissStartsPageCacheListener implements DialogInterface.OnDismissListener
{
  public final MainActivity activity;
  public DismissStartsPageCacheListener(MainActivity ac)
  {
    this.activity = ac;
  }
  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    // Every dismissal starts a new monitor bound to this activity.
    this.activity.new MediaPlayerMonitor().start();
  }
}
