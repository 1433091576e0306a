package app.settings;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import app.service.AudioPlayerHolder;

import com.garlevel.lojista.ui.MainActivity;

public final class StopMediaDialogListener implements DialogInterface.OnClickListener
{
  /**
   * Holds no state, so one shared instance can serve every dialog.
   */
  public static final StopMediaDialogListener instance = new StopMediaDialogListener();
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // With no player there is nothing to release and the playing flag stays as it is.
    final MediaPlayer player = AudioPlayerHolder.mediaPlayer;
    if (player != null)
    {
      player.release();
      MainActivity.mediaPlaying = false;
    }
    // The dialog closes whether or not a player existed.
    dialog.dismiss();
  }
}
