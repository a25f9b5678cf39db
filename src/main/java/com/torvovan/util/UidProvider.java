/*
 * One static last value is shared under a class-wide lock, so callers on any thread get distinct
 * ids.
 */
package com.torvovan.util;

/**
 * 生成唯一ID：当前毫秒数 * 1000，同一毫秒内或时钟回拨时在上一个值上加一，保证严格递增。
 */
public class UidProvider {
    private static long lastUid = 0;

    public static synchronized long generateUid() {
        long uid = System.currentTimeMillis() * 1000L;
        if (uid <= lastUid) {
            uid = lastUid + 1;
        }
        lastUid = uid;
        return uid;
    }
}
