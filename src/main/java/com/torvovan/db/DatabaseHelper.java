package com.torvovan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvovan.manager.ManagerApp;

/**
 * The app's one SQLite database. The order, area-domain and login-account tables are created
 * here; the log and stock-flow tables by their DAOs when the database is opened.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "kds_bake.db";
    private static final int DB_VERSION = 1;

    private static Context appContext;
    private static SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Remembers the application context the database is opened with.
     */
    public static synchronized void init(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Opens the database on first use. The field is set before the DAOs create their tables,
     * because SdkLogDao's static initialiser calls back into this method.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            Context context = appContext != null ? appContext : ManagerApp.getInstance();
            database = new DatabaseHelper(context).getWritableDatabase();
            SdkLogDao.INSTANCE.createTable();
            BakeStockFlowSyncDao.getInstance().createTable();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + OrderManager.TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "unique_uid INTEGER UNIQUE,"
                + "uid INTEGER,"
                + "mark_no TEXT,"
                + "unique_app_id TEXT,"
                + "cross_store_print_info_uid INTEGER,"
                + "operating_status INTEGER,"
                + "content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AreaDomainDao.TABLE + " ("
                + "account TEXT,"
                + "name TEXT,"
                + "url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LoginAccountDao.TABLE + " ("
                + "account TEXT PRIMARY KEY,"
                + "password TEXT,"
                + "login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
