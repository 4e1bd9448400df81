/*
 * Wraps a SoundPool of up to 10 streams on the music stream. load queues a resource and returns a
 * sequential index, and play maps that index back to the pool's own sound id. Volume is fixed at
 * construction as the current music volume divided by its maximum.
 */
package app.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private Context context;
    public SoundPool pool;
    private int nextId;
    public List<Integer> soundIds = new ArrayList<Integer>();
    public float volume;
    public boolean loaded;

    public SoundManager(Context context) {
        this.context = context;
        pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The loaded flag turns true as soon as any one sample finishes loading, not once
                // all of them have.
                loaded = true;
            }
        });
        var manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        var actualVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        var maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = (float) actualVolume / (float) maxVolume;
    }

    public int load(int resId) {
        soundIds.add(pool.load(context, resId, 1));
        // Indexes run 0, 1, 2 in load order, matching positions in soundIds.
        return nextId++;
    }

    public void play(int index) {
        // An index at or beyond nextId is ignored.
        if (index < nextId) {
            pool.play(soundIds.get(index), volume, volume, 1, 0, 1f);
        }
    }
}
