package app.settings;

import android.app.Activity;
import android.util.Log;

import app.media.AudioPlayerHolder;

import com.garlevel.lojista.ui.MainActivity;

public final class MainActivityRunnable implements Runnable
{
  public final int taskType;
  public final Object payload;
  public final Object extra;

  public MainActivityRunnable(Object payload, Object extra, int taskType)
  {
    this.taskType = taskType;
    this.payload = payload;
    this.extra = extra;
  }

  @Override
  public final void run()
  {
    // Task 0 polls the media player. Any other value treats payload and extra as the types in the
    // default branch.
    switch (taskType)
    {
      case 0:
        MainActivity.MediaPlayerMonitor runobj = (MainActivity.MediaPlayerMonitor) this.payload;
        Runnable taskRunnable = (Runnable) this.extra;
        boolean isPlaying = AudioPlayerHolder.mediaPlayer.isPlaying();
        if (isPlaying)
        {
          Log.d("MainActivity", "run: PLAYING" + MainActivity.monitorCount);
          // Once playback is seen, both the poll and the monitor are removed, so checking stops.
          runobj.activity.handler.removeCallbacks(taskRunnable);
          runobj.activity.handler.removeCallbacks(runobj);
          // monitorActive lets the alert show once, and only while the activity is not finishing.
          if (MainActivity.monitorActive && !runobj.activity.isFinishing())
          {
            MainActivity.socketAlertDialog.show();
            MainActivity.monitorActive = false;
          }
        }
        else
        {
          // While nothing plays, the check runs again every 2000 ms.
          runobj.activity.handler.postDelayed(taskRunnable, 2000);
        }
        break;
      default:
        io.sentry.android.core.f_2 holder = (io.sentry.android.core.f_2) this.payload;
        Activity activity = (Activity) this.extra;
        holder.a.a.a(activity);
        break;
    }
  }
}
