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
        MediaPlayer mp = player;
        int[] num = positionHolder;
        int[] rawSound = toneHolder;
        if (mp.isPlaying()) {
            mp.stop();
            mp.reset();
        }
        Log.d("WebAppInterface", "showDialog: " + which);
        PrefsHelper.putInt2(Constant.TONE_ITEM_POSITION, num[0]);
        PrefsHelper.putInt2("notification_tone", rawSound[0]);
    }
}
