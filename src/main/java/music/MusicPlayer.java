package music;

import android.content.Context;
import android.media.MediaPlayer;

import com.zaldelia.lifecode.R;

/**
 * Background music: one looping track from res/raw, shared by the whole app.
 */
public class MusicPlayer {

    private static MediaPlayer player;

    /**
     * Loops the music; does nothing while it already plays. The game has one track, R.raw.music,
     * and calls it track 1.
     */
    public static void start(Context context, int track) {
        if (player != null && player.isPlaying()) return;
        stop();
        player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
        // create answers null when the track cannot be prepared.
        if (player == null) return;
        player.setLooping(true);
        player.start();
    }

    public static void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
