package com.torvovan.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * -1 until the first click, so the very first click is never a fast one.
     */
    private static long lastClickTime = -1;

    /**
     * True when this click comes within 500 ms of the last accepted click. Only accepted clicks
     * move the reference time, so tapping fast does not keep extending the block. A clock that
     * went back (a reset test clock) never counts as fast.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (lastClickTime >= 0 && elapsed >= 0 && elapsed < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
