/*
 * Static logging helpers that do nothing unless the runtime flag debugEnabled is set. logInfo and
 * logError write to the Android error log, logException prints stack traces, and printLong writes
 * to standard output in pieces.
 */
package com.torvovan.log;

import android.util.Log;

public class Logger {
    // switch in runtime
    public static boolean debugEnabled = true;


    public static void logInfo(Object s) {
        logError("lqj",s);
    }

    public static void logError(String tag, Object s) {
        if (debugEnabled)
            Log.e(tag, s.toString());
    }

    public static void logException(Throwable e) {
        if (debugEnabled)
            e.printStackTrace();
    }

    /**
     * A null argument prints null even when logging is off. Longer text is split into
     * 2000-character pieces, so 4500 characters print as 0–2000, 2000–4000 and 4000–4500.
     */
    public static void printLong(Object s) {
        if (s == null) {
            System.out.println("null");
            return;
        }
        if (debugEnabled) {
            String m = s.toString();
            final int segmentSize = 2000; // 每个log的字数
            if (m.length() > segmentSize) {
                for (int i = 0; i < m.length(); i += segmentSize) {
                    int end = i + segmentSize;
                    if (end > m.length()) {
                        end = m.length();
                    }
                    System.out.println(m.substring(i, end));
                }
            } else {
                System.out.println(s);
            }
        }

    }
}
