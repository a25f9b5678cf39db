/*
 * Writes SDK log rows to a local SQLite table and deletes rows more than fifteen days old. The
 * single instance uses a database handle taken from DatabaseHelper when the class loads.
 * createTable must have run before insertLog or deleteOldLogs can succeed, and both of those
 * methods log and swallow any exception.
 */
package com.torvovan.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torvovan.log.Logger;
import com.torvovan.mo.SdkLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class SdkLogDao {
    public static final SdkLogDao INSTANCE = new SdkLogDao();
    /**
     * Fetched in the static initializer, so DatabaseHelper has to be ready before SdkLogDao is
     * first used.
     */
    private static final SQLiteDatabase db;

    static {
        db = DatabaseHelper.getDatabase();
    }

    private SdkLogDao() {
    }

    public final boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS tableSdkLog (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,handleResult INTEGER,dateTime VARCHAR,msg TEXT,response TEXT);");
        return true;
    }

    public final void deleteOldLogs() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -15);
            // The cut-off is compared as text, so it orders correctly only against dateTime values
            // written in the same yyyy-MM-dd HH:mm:ss pattern.
            String lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
            // The delete runs inside the log call, so the number of rows removed is printed.
            Logger.printLong("deleteFifteenDaysAgoData:" + lastTime + ",count:"
                    + db.delete("tableSdkLog", "dateTime <= ?", new String[]{lastTime}));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void insertLog(SdkLog data) {
        try {
            Logger.printLong("logOffer:" + data.getMsg());
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", data.getUid());
            contentValues.put("handleResult", data.getHandleResult());
            contentValues.put("dateTime", data.getDateTime());
            contentValues.put("msg", data.getMsg());
            contentValues.put("response", data.getResponse());
            db.insert("tableSdkLog", null, contentValues);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
