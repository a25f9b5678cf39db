package com.torvovan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvovan.mo.LoginAccount;

/**
 * Accounts that signed in, kept for the auto-login on the welcome screen.
 */
public class LoginAccountDao {
    static final String TABLE = "login_account";

    private static final LoginAccountDao INSTANCE = new LoginAccountDao();

    private LoginAccountDao() {
    }

    public static LoginAccountDao getInstance() {
        return INSTANCE;
    }

    /**
     * Inserts the account or replaces its password; the login time becomes now.
     */
    public synchronized void save(String account, String password) {
        if (account == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("login_time", System.currentTimeMillis());
        DatabaseHelper.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The account with the latest login time, or null when none is stored.
     */
    public synchronized LoginAccount queryLastAccount() {
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"account", "password"},
                null, null, null, null, "login_time desc, rowid desc", "1");
        try {
            if (cursor.moveToFirst()) {
                LoginAccount account = new LoginAccount();
                account.setAccount(cursor.getString(0));
                account.setPassword(cursor.getString(1));
                return account;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteAll() {
        DatabaseHelper.getDatabase().delete(TABLE, null, null);
    }
}
