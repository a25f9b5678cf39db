/*
 * A single shared DAO over the area_domain table, which stores account, name and url rows. save
 * replaces an account's whole set inside one transaction. queryByAccount and queryUrl read it back
 * in insertion order. Every method is synchronized on the one instance and fetches the database
 * through DatabaseHelper on each call.
 */
package com.torvovan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.AreaDomainUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The area domains (name -> base url) of each account.
 */
public class AreaDomainDao {
    /**
     * Package-visible so the table can be created under this same name.
     */
    static final String TABLE = "area_domain";

    private static final AreaDomainDao INSTANCE = new AreaDomainDao();

    private AreaDomainDao() {
    }

    public static AreaDomainDao getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces every stored domain of the account with the given list.
     */
    public synchronized void save(String account, List<AreaDomainConfig> configs) {
        // A null account leaves the table untouched.
        if (account == null) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The delete and the inserts commit together. An exception before setTransactionSuccessful
        // rolls back, and the account keeps its old domains.
        db.beginTransaction();
        try {
            db.delete(TABLE, "account=?", new String[]{account});
            // A null list still runs the delete, so it clears the account's domains.
            if (configs != null) {
                for (AreaDomainConfig config : configs) {
                    // Null entries are skipped, and the rest are still stored.
                    if (config == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("account", account);
                    values.put("name", config.getName());
                    values.put("url", config.getUrl());
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<AreaDomainConfig> queryByAccount(String account) {
        // The result is never null; with no account it is an empty list.
        List<AreaDomainConfig> list = new ArrayList<>();
        if (account == null) {
            return list;
        }
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"name", "url"},
                "account=?", new String[]{account}, null, null, "rowid asc");
        try {
            while (cursor.moveToNext()) {
                AreaDomainConfig config = new AreaDomainConfig();
                config.setName(cursor.getString(0));
                config.setUrl(cursor.getString(1));
                list.add(config);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The stored url of the account's domain with this name, or null when none is stored.
     */
    public synchronized AreaDomainUrl queryUrl(String account, String name) {
        if (account == null || name == null) {
            return null;
        }
        // With a limit of 1 and rowid ascending, the first stored row wins when several rows share
        // a name.
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"url"},
                "account=? AND name=?", new String[]{account, name}, null, null, "rowid asc", "1");
        try {
            // A row whose url is SQL NULL is reported the same way as no row: null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return new AreaDomainUrl(cursor.getString(0));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
