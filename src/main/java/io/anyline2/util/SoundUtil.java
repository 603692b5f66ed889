/*
 * Loads asset sounds into a SoundPool that plays at most two streams at once, and caches each
 * sound by its asset path together with a duration read from the file's metadata. A path must be
 * loaded before playSound is called with it. Both methods synchronize on the instance, so the
 * cache and the pool are used by one thread at a time.
 */
package io.anyline2.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads sounds from the assets and plays them by their asset path.
 */
public class SoundUtil {
    private final Context context;
    private final SoundPool soundPool;
    /**
     * Keyed by asset path; an entry is added once per path and never removed.
     */
    private final Map<String, Sound> sounds = new HashMap<>();

    public SoundUtil(Context context) {
        this.context = context;
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                .build();
    }

    /**
     * A sound loaded before is returned again. The duration is in milliseconds.
     */
    public synchronized Sound loadSoundFromAssets(String assetPath) throws IOException {
        Sound sound = sounds.get(assetPath);
        if (sound == null) {
            try (AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath)) {
                int duration = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Metadata failures only zero the duration; the sound is still loaded below.
                try {
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration metadata is a string of milliseconds; when it is missing the
                    // duration is 0.
                    duration = value == null ? 0 : Integer.parseInt(value);
                } catch (RuntimeException e) {
                    duration = 0;
                } finally {
                    retriever.release();
                }
                // The pool reads from the descriptor before the try closes it; the returned id is
                // what play needs later.
                sound = new Sound(soundPool.load(descriptor, 1), duration);
            }
            sounds.put(assetPath, sound);
        }
        return sound;
    }

    /**
     * @throws IllegalArgumentException when the sound was not loaded first
     */
    public synchronized void playSound(String assetPath) {
        Sound sound = sounds.get(assetPath);
        if (sound == null) {
            throw new IllegalArgumentException("Sound not loaded: " + assetPath);
        }
        // Full volume on both channels, priority 1, no loop, normal rate.
        soundPool.play(sound.soundId, 1f, 1f, 1, 0, 1f);
    }

    /**
     * Pairs the pool's sound id with its duration; only the duration is exposed.
     */
    public static class Sound {
        private final int soundId;
        private final int soundDuration;

        Sound(int soundId, int soundDuration) {
            this.soundId = soundId;
            this.soundDuration = soundDuration;
        }

        public int getSoundDuration() {
            return soundDuration;
        }
    }
}
