/*
 * Resets the player when a preview finishes, which returns it to the idle state so the tone
 * dialog's next tap can set a new data source.
 */
package app.webui;

import android.media.MediaPlayer;

public final class ResetOnCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayer player;

    public ResetOnCompletionListener(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        player.reset();
    }
}
