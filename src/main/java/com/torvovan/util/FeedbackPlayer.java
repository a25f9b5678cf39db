package com.torvovan.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.torvovan.log.Logger;
import com.torvovan.manager.ManagerApp;

/**
 * 新单/作废提示音，以及读取应用的字符串数组资源。
 */
public class FeedbackPlayer {
    private static final int TONE_MS = 200;

    /**
     * Plays a short beep on the notification stream. volume is 0-100 (clamped); the tone
     * generator is released shortly after the beep.
     */
    public static void play(int volume) {
        int toneVolume = Math.max(0, Math.min(ToneGenerator.MAX_VOLUME, volume));
        try {
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, toneVolume);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, TONE_MS);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, TONE_MS + 100);
        } catch (RuntimeException e) {
            // Some devices refuse a tone generator when too many are open; the beep is skipped.
            Logger.logException(e);
        }
    }

    public static String[] getStringArray(int arrayResId) {
        return ManagerApp.getInstance().getResources().getStringArray(arrayResId);
    }
}
