/*
 * Plays a short click sound from a bundled raw resource through a SoundPool.
 */
package com.dalvonor.smartpos.sdk.library.scanner;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dalvonor.smartpos.sdk.R;

/**
 * Lazy singleton without locking. load must run before playClick or release, since soundPool is
 * null until then.
 */
public class ScanSoundPlayer {

    private static ScanSoundPlayer instance;

    public static ScanSoundPlayer getInstance() {
        if (instance == null) {
            instance = new ScanSoundPlayer();
        }

        return instance;
    }

    private SoundPool soundPool;
    /**
     * Replaced by the sound ID that SoundPool.load returns.
     */
    private int soundId = 1;

    public void load(Context context) {
        // Allows up to three streams at once on the system audio stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(context.getApplicationContext(), R.raw.bill99_scan_click, 1);
    }

    public void playClick() {
        // Plays at full left and right volume with priority 0, no loop and normal speed; SoundPool
        // ignores the call if loading has not finished.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    public void release() {
        soundPool.release();
    }
}
