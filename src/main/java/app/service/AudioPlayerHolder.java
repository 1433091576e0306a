package app.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.garlevel.lojista.R;
import com.garlevel.lojista.ui.MainActivity;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import app.support.PrefsHelper;

/**
 * The realtime order listener and the player it rings. New orders for a store are written under
 * orders/{storeId} in the realtime database.
 */
public class AudioPlayerHolder {
    public static MediaPlayer mediaPlayer;
    public static Query query;
    public static ChildEventListener listener;

    /** Listens for the store's new orders, replacing any earlier listener. */
    public static void connect(final Context context, String storeId) {
        new PrefsHelper(context);
        if (listener != null) {
            query.removeEventListener(listener);
        }
        query = FirebaseDatabase.getInstance().getReference("orders").child(storeId);
        listener = (snapshot, previousChildName) -> {
            Log.d("AudioPlayerHolder", "New order: " + snapshot.getKey());
            mediaPlayer = ring(context, mediaPlayer);
            MainActivity.mediaPlaying = true;
        };
        query.addChildEventListener(listener);
    }

    /** Releases the previous player and loops the stored tone (alert_notification when none). */
    public static MediaPlayer ring(Context context, MediaPlayer previous) {
        if (previous != null) {
            previous.release();
        }
        int tone = PrefsHelper.getInt("notification_tone");
        MediaPlayer player = MediaPlayer.create(context, tone == 0 ? R.raw.alert_notification : tone);
        player.setLooping(true);
        player.start();
        return player;
    }
}
