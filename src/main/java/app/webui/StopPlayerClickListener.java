/*
 * Cancel handler for the tone dialog. It stops and resets the shared preview player only while it
 * is playing and leaves an idle player as it is.
 */
package app.webui;

import android.content.DialogInterface;
import android.media.MediaPlayer;

public final class StopPlayerClickListener implements DialogInterface.OnClickListener {
    public final MediaPlayer player;

    public StopPlayerClickListener(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }
    }
}
