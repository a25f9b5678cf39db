/*
 * Handles uncaught exceptions for the whole process. init must run first: it stores the context,
 * keeps the previous default handler and installs the single instance. On a crash, the handler
 * gathers the app version and the fields of Build, then logs them together with the stack traces.
 * If external storage is mounted, it also writes them to a crash file. Last, it saves the kitchen
 * history lists and ends the process.
 */
package com.torvovan.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.torvovan.manager.AppConfig;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.manager.ManagerApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 保存设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    // 用于格式化日期,作为日志文件名的一部分 (no colons, which some storage file systems refuse)
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    /**
     * Set by init; collectDeviceInfo calls methods on it directly, so init must come before the
     * first crash.
     */
    private Context appContext;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static final CrashHandler INSTANCE = new CrashHandler();

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false only for a null throwable. In every other case it returns true, even if the
     * file write failed, because the result of saveCrashLog is ignored.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 收集设备参数信息
        collectDeviceInfo(appContext);
        // 保存日志文件
        saveCrashLog(ex);
        return true;
    }

    /**
     * Builds the report as key=value lines followed by stack traces and always logs it. Returns
     * the file name, even when storage is not mounted and no file was written. Returns null only
     * if an exception is thrown while writing.
     */
    private String saveCrashLog(Throwable ex) {
        String fileName = null;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Logger.printLong(sb.toString());
        try {
            Random random = new Random(System.currentTimeMillis());
            // The suffix falls in 1..32, which makes a name clash less likely when two crashes
            // happen in the same second. For example, nextInt -70 gives abs 70, then 70 % 32 = 6,
            // then 6 + 1 = 7, which yields crash-<time>-7.txt.
            int i = Math.abs(random.nextInt())%32;
            i += 1;
            String time = dateFormat.format(new Date());
            fileName = "crash-" + time + "-" + i + ".txt";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // The directory and the file name are joined by plain concatenation, so
                // crashLogDir must end with a separator.
                String path = AppConfig.crashLogDir;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Logger.printLong("path + fileName:"+path + fileName);
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Stores versionName (or the string null when it is absent) and versionCode. It then reads
     * each declared field of Build by reflection. A field whose read or toString throws is logged
     * and skipped, and the other entries are kept.
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Logger.printLong(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void init(Context ctx) {
        appContext = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The handler delegates only when the throwable is null and a previous handler exists.
        // Every other case goes to the shutdown path below.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
            // The history lists live in static fields of KitchenManager, so they are saved to
            // settings before the process is killed.
            KitchenSettings.setHistoryKitchenOrders(KitchenManager.historyKitchenOrders);
            KitchenSettings.setHistoryKitchenProducts(KitchenManager.historyKitchenProducts);
            ManagerApp.exitApp();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }

}
