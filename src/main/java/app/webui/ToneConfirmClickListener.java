/*
 * OK handler for the tone dialog. It stops any preview that is still playing, then saves the
 * chosen list position and raw resource id. Both values come from one-element arrays that
 * ToneItemClickListener updates on each tap, or from their starting values if nothing was tapped.
 */
package app.webui;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;

import app.support.PrefsHelper;

import com.garlevel.lojista.util.Constant;

public final class ToneConfirmClickListener implements DialogInterface.OnClickListener {
    public final MediaPlayer player;
    public final int[] positionHolder;
    public final int[] toneHolder;

    public ToneConfirmClickListener(MediaPlayer player, int[] positionHolder, int[] toneHolder) {
        this.player = player;
        this.positionHolder = positionHolder;
        this.toneHolder = toneHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }
        Log.d("WebAppInterface", "showDialog: " + which);
        // A saved position of 0 is read back the same way as no saved value, and both preselect
        // the first tone.
        PrefsHelper.putInt2(Constant.TONE_ITEM_POSITION, positionHolder[0]);
        PrefsHelper.putInt2("notification_tone", toneHolder[0]);
    }
}
