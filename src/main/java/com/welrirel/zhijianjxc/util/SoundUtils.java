package com.welrirel.zhijianjxc.util;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.config.APP;

/**
 * The scan sounds: the scan beep for a code that was taken, the same beep at half the pitch for
 * one that was refused.
 */
public class SoundUtils {

    private static SoundUtils instance;

    private final SoundPool soundPool;
    private final int scanSound;

    private SoundUtils() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                .build();
        scanSound = soundPool.load(APP.getContext(), R.raw.scan, 1);
    }

    public static synchronized SoundUtils getInstance() {
        if (instance == null) {
            instance = new SoundUtils();
        }
        return instance;
    }

    public void play(boolean success) {
        soundPool.play(scanSound, 1, 1, 0, 0, success ? 1f : 0.5f);
    }
}
