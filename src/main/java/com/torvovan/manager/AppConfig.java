package com.torvovan.manager;

import android.content.Context;

import java.io.File;

/**
 * Folders of the daily log files and of the crash reports.
 */
public class AppConfig {
    /** Folder of the daily log files. */
    public static String logDir;
    /** Folder of the crash reports; ends with a separator, because it is joined by plain concatenation. */
    public static String crashLogDir;

    private AppConfig() {
    }

    /**
     * Both folders lie under the app's external files dir, or under its internal files dir when
     * there is no external storage. Safe to call more than once.
     */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String root = base.getAbsolutePath();
        logDir = root + File.separator + "log";
        crashLogDir = root + File.separator + "crash" + File.separator;
        new File(logDir).mkdirs();
        new File(crashLogDir).mkdirs();
    }
}
