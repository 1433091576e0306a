/*
 * Handles a tap on an item in the tone list. It copies the tapped label, resource id and index
 * into one-element arrays that it shares with the confirm handler, then plays that tone as a
 * preview on the dialog's player.
 */
package app.webui;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public final class ToneItemClickListener implements DialogInterface.OnClickListener {
    public final WebAppInterface host;
    public final String[] toneNames;
    public final String[] toneNamesSource;
    public final int[] selectionHolder;
    public final int[] toneResIds;
    public final int[] indexHolder;
    public final MediaPlayer player;

    public ToneItemClickListener(WebAppInterface host, String[] toneNames, String[] toneNamesSource,
                                 int[] selectionHolder, int[] toneResIds, int[] indexHolder, MediaPlayer player) {
        this.host = host;
        this.toneNames = toneNames;
        this.toneNamesSource = toneNamesSource;
        this.selectionHolder = selectionHolder;
        this.toneResIds = toneResIds;
        this.indexHolder = indexHolder;
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Remember the picked tone and play it as a preview
        toneNames[0] = toneNamesSource[which];
        // which is the tapped list index, so toneNamesSource and toneResIds must be parallel
        // arrays in the same order as the displayed labels.
        selectionHolder[0] = toneResIds[which];
        indexHolder[0] = which;
        // setDataSource needs an idle player. A preview that is still playing is stopped and reset
        // here, and a finished one has already been reset by ResetOnCompletionListener.
        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }
        try {
            player.setDataSource(host.context, Uri.parse("android.resource://"
                    + host.context.getPackageName() + "/" + toneResIds[which]));
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
    }
}
