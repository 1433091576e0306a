package app.settings;

import android.util.Log;

import app.service.AudioPlayerHolder;

import com.garlevel.lojista.Service.FirebaseMessageService;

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
    // Task 0 polls the realtime order player (MediaPlayerMonitor), task 1 the push player
    // (NotificationSoundMonitor).
    switch (taskType)
    {
      case 0:
        MainActivity.MediaPlayerMonitor playerMonitor = (MainActivity.MediaPlayerMonitor) this.payload;
        Runnable taskRunnable = (Runnable) this.extra;
        boolean isPlaying = AudioPlayerHolder.mediaPlayer.isPlaying();
        if (isPlaying)
        {
          Log.d("MainActivity", "run: PLAYING" + MainActivity.monitorCount);
          // Once playback is seen, both the poll and the monitor are removed, so checking stops.
          playerMonitor.activity.handler.removeCallbacks(taskRunnable);
          playerMonitor.activity.handler.removeCallbacks(playerMonitor);
          // monitorActive lets the alert show once, and only while the activity is not finishing.
          if (MainActivity.monitorActive && !playerMonitor.activity.isFinishing())
          {
            MainActivity.socketAlertDialog.show();
            MainActivity.monitorActive = false;
          }
        }
        else
        {
          // While nothing plays, the check runs again every 2000 ms.
          playerMonitor.activity.handler.postDelayed(taskRunnable, 2000);
        }
        break;
      case 1:
        MainActivity.NotificationSoundMonitor monitor = (MainActivity.NotificationSoundMonitor) this.payload;
        Runnable soundRunnable = (Runnable) this.extra;
        if (FirebaseMessageService.mediaPlayer.isPlaying())
        {
          monitor.activity.handler.removeCallbacks(soundRunnable);
          monitor.activity.handler.removeCallbacks(monitor);
          if (MainActivity.monitorActive && !monitor.activity.isFinishing())
          {
            MainActivity.alertDialog.show();
            MainActivity.monitorActive = false;
          }
        }
        else
        {
          monitor.activity.handler.postDelayed(soundRunnable, 2000);
        }
        break;
    }
  }
}
