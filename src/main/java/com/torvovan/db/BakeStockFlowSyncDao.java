/*
 * Keeps a local SQLite queue of stock-flow sync requests, with one row per source order user id
 * and order key, and moves each row through the pending, processing, success and failed states.
 * saveSync adds a request or refreshes an existing one. The state methods form a cycle:
 * earliestNextRetryAt gives the next wake-up time, getDueSyncs returns the work, markProcessing
 * claims a row, and markSuccess, markFailed or scheduleRetry records the outcome. Times are millis
 * on BakeStockFlowSync but are stored as formatted text through formatMillis and read back through
 * parseTime, which also accepts raw digit strings. Every public instance method except createTable
 * is synchronized on the shared instance from getInstance.
 */
package com.torvovan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torvovan.mo.BakeStockFlowSync;
import com.torvovan.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sync states: 0 pending, 1 processing, 2 success, 3 failed.
 */
public class BakeStockFlowSyncDao {
    /**
     * Created lazily by getInstance, which synchronizes on the class so only one instance is ever
     * built.
     */
    private static BakeStockFlowSyncDao instance;

    /**
     * Taken once from DatabaseHelper at construction and used for every query and write.
     */
    private final SQLiteDatabase db;

    private BakeStockFlowSyncDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static synchronized BakeStockFlowSyncDao getInstance() {
        if (instance == null) {
            instance = new BakeStockFlowSyncDao();
        }
        return instance;
    }

    /**
     * Safe to call repeatedly because of IF NOT EXISTS. The UNIQUE pair is what lets saveSync
     * treat one source order as one row. It returns true whenever execSQL completes without
     * throwing.
     */
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS tableBakeStockFlowSync (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sourceOrderUserId INTEGER," +
                "sourceOrderKey TEXT," +
                "orderUid INTEGER," +
                "orderUniqueUid INTEGER," +
                "account TEXT," +
                "requestJson TEXT," +
                "stockFlowId TEXT," +
                "state INTEGER," +
                "retryCount INTEGER," +
                "nextRetryAt TEXT," +
                "lastError TEXT," +
                "createAt TEXT," +
                "updateAt TEXT," +
                "UNIQUE(sourceOrderUserId,sourceOrderKey)" +
                ");");
        return true;
    }

    public synchronized void saveSync(BakeStockFlowSync sync) {
        // Requests without a positive user id or a non-empty order key are dropped silently, since
        // the unique key could never find them again.
        if (sync == null || sync.getSourceOrderUserId() <= 0 || TextUtils.isEmpty(sync.getSourceOrderKey())) {
            return;
        }

        long now = System.currentTimeMillis();
        // Every save, new or updated, resets the row to pending so getDueSyncs will pick it up.
        sync.setState(0);
        sync.setUpdateAt(now);
        if (sync.getCreateAt() <= 0) {
            sync.setCreateAt(now);
        }

        // Looking the row up first means an existing order is updated in place, rather than
        // inserted and clashing with the UNIQUE constraint.
        BakeStockFlowSync old = findByOrderKey(sync.getSourceOrderUserId(), sync.getSourceOrderKey());
        if (old == null) {
            db.insert("tableBakeStockFlowSync", null, toContentValues(sync, true));
            return;
        }

        // Already synced successfully: leave the record untouched
        if (old.getState() == 2) {
            return;
        }

        // Reusing the stored id makes the update below target the existing row.
        sync.setId(old.getId());
        // A failed record starts over with a fresh retry count and creation time
        boolean resetCreateAt = old.getState() == 3;
        if (resetCreateAt) {
            sync.setRetryCount(0);
            sync.setCreateAt(now);
        } else {
            // A pending or processing row gets the new request but keeps its progress; for
            // example, a row at retryCount 2 is still at 2 after a resave.
            sync.setRetryCount(old.getRetryCount());
            sync.setCreateAt(old.getCreateAt() > 0 ? old.getCreateAt() : now);
        }
        // When resetCreateAt is false, createAt is left out of the values, so the stored createAt
        // is kept and the value set on sync only affects the caller's object.
        db.update("tableBakeStockFlowSync", toContentValues(sync, resetCreateAt), "id=?", new String[]{"" + old.getId()});
    }

    public synchronized void normalizeTimes() {
        // Rewrites the three time columns of every row through parseTime and then formatMillis.
        // Values stored as raw millis digits become formatted text, and empty or unparsable values
        // become the empty string.
        Cursor cursor = db.query("tableBakeStockFlowSync", new String[]{
                "id", "nextRetryAt", "createAt", "updateAt"
        }, null, null, null, null, "id asc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() <= 0) {
                return;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                ContentValues values = new ContentValues();
                values.put("nextRetryAt", formatMillis(parseTime(cursor.getString(cursor.getColumnIndex("nextRetryAt")))));
                values.put("createAt", formatMillis(parseTime(cursor.getString(cursor.getColumnIndex("createAt")))));
                values.put("updateAt", formatMillis(parseTime(cursor.getString(cursor.getColumnIndex("updateAt")))));
                db.update("tableBakeStockFlowSync", values, "id=?", new String[]{"" + id});
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    public synchronized BakeStockFlowSync findById(long id) {
        ArrayList<BakeStockFlowSync> list = querySyncs("id=?", new String[]{"" + id});
        return list.size() > 0 ? list.get(0) : null;
    }

    public synchronized BakeStockFlowSync findByOrderKey(long userId, String orderKey) {
        ArrayList<BakeStockFlowSync> list = querySyncs("sourceOrderUserId=? and sourceOrderKey=?", new String[]{
                "" + userId, orderKey
        });
        return list.size() > 0 ? list.get(0) : null;
    }

    public synchronized long earliestNextRetryAt() {
        // -1 means no pending or processing row has a usable nextRetryAt.
        long earliest = -1;
        Cursor cursor = db.query("tableBakeStockFlowSync", new String[]{"nextRetryAt"}, "state<>? and state<>?",
                new String[]{"2", "3"}, null, null, "id asc");
        if (cursor == null) {
            return earliest;
        }
        try {
            if (cursor.getCount() <= 0) {
                return earliest;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long nextRetryAt = parseTime(cursor.getString(0));
                // A row whose nextRetryAt is empty parses to 0 and is skipped here, although
                // getDueSyncs treats the same row as due at once.
                if (nextRetryAt > 0 && (earliest < 0 || nextRetryAt < earliest)) {
                    earliest = nextRetryAt;
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return earliest;
    }

    public synchronized ArrayList<BakeStockFlowSync> getDueSyncs(long now, int limit) {
        ArrayList<BakeStockFlowSync> list = new ArrayList<>();
        // Rows are scanned in id order and filtered in Java, so the oldest due rows come first. A
        // processing row is included again once the one-minute window set by markProcessing has
        // passed.
        Cursor cursor = db.query("tableBakeStockFlowSync", null, "state<>? and state<>?",
                new String[]{"2", "3"}, null, null, "id asc");
        if (cursor == null) {
            return list;
        }
        try {
            if (cursor.getCount() <= 0) {
                return list;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BakeStockFlowSync sync = readSync(cursor);
                // Example: with now at 10:00, a row with nextRetryAt 09:59, or an empty one (0),
                // is taken, while a row with 10:05 is skipped.
                if (sync.getNextRetryAt() <= now) {
                    list.add(sync);
                    // Stop as soon as limit rows are collected, so the rest of the cursor is not
                    // read.
                    if (list.size() >= limit) {
                        break;
                    }
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void markProcessing(long id) {
        ContentValues values = new ContentValues();
        values.put("state", 1);
        // Pushes nextRetryAt one minute ahead. getDueSyncs does not exclude state 1, so if no
        // outcome is recorded within that minute the row becomes due again.
        values.put("nextRetryAt", formatMillis(System.currentTimeMillis() + 60 * 1000));
        values.put("updateAt", formatMillis(System.currentTimeMillis()));
        db.update("tableBakeStockFlowSync", values, "id=?", new String[]{"" + id});
    }

    public synchronized void markSuccess(long id, String stockFlowId) {
        ContentValues values = new ContentValues();
        // State 2 removes the row from earliestNextRetryAt and getDueSyncs, and saveSync will not
        // overwrite it afterwards.
        values.put("state", 2);
        values.put("stockFlowId", stockFlowId);
        values.put("nextRetryAt", formatMillis(System.currentTimeMillis()));
        values.put("lastError", "");
        values.put("updateAt", formatMillis(System.currentTimeMillis()));
        db.update("tableBakeStockFlowSync", values, "id=?", new String[]{"" + id});
    }

    public synchronized void markFailed(long id, String errorMsg) {
        ContentValues values = new ContentValues();
        // nextRetryAt is left as it is. The failed state alone removes the row from scheduling
        // until saveSync revives it with a zero retry count.
        values.put("state", 3);
        values.put("lastError", errorMsg);
        values.put("updateAt", formatMillis(System.currentTimeMillis()));
        db.update("tableBakeStockFlowSync", values, "id=?", new String[]{"" + id});
    }

    public synchronized void scheduleRetry(long id, String errorMsg, long nextRetryAt) {
        // Reads the current count so the increment carries across attempts; for example, a row at
        // retryCount 2 becomes 3. If the id no longer exists, the count becomes 1 but the update
        // matches no row.
        BakeStockFlowSync old = findById(id);
        int retryCount = old == null ? 1 : old.getRetryCount() + 1;

        ContentValues values = new ContentValues();
        // Returns the row to pending at the caller's nextRetryAt, so getDueSyncs ignores it until
        // that time.
        values.put("state", 0);
        values.put("retryCount", retryCount);
        values.put("nextRetryAt", formatMillis(nextRetryAt));
        values.put("lastError", errorMsg);
        values.put("updateAt", formatMillis(System.currentTimeMillis()));
        db.update("tableBakeStockFlowSync", values, "id=?", new String[]{"" + id});
    }

    /**
     * Shared by the finders. Selection and args go straight to SQLiteDatabase.query, and rows come
     * back in id order, so findById and findByOrderKey return the lowest matching id.
     */
    public synchronized ArrayList<BakeStockFlowSync> querySyncs(String selection, String[] selectionArgs) {
        ArrayList<BakeStockFlowSync> list = new ArrayList<>();
        Cursor cursor = db.query("tableBakeStockFlowSync", null, selection, selectionArgs, null, null, "id asc");
        if (cursor == null) {
            return list;
        }
        try {
            if (cursor.getCount() <= 0) {
                return list;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(readSync(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Expects the cursor to sit on a row holding every column, as returned by a query with a null
     * projection.
     */
    private BakeStockFlowSync readSync(Cursor cursor) {
        BakeStockFlowSync item = new BakeStockFlowSync();
        item.setId(cursor.getLong(cursor.getColumnIndex("id")));
        item.setSourceOrderUserId(cursor.getLong(cursor.getColumnIndex("sourceOrderUserId")));
        item.setSourceOrderKey(cursor.getString(cursor.getColumnIndex("sourceOrderKey")));
        item.setOrderUid(cursor.getLong(cursor.getColumnIndex("orderUid")));
        item.setOrderUniqueUid(cursor.getLong(cursor.getColumnIndex("orderUniqueUid")));
        item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        item.setRequestJson(cursor.getString(cursor.getColumnIndex("requestJson")));
        item.setStockFlowId(cursor.getString(cursor.getColumnIndex("stockFlowId")));
        item.setState(cursor.getInt(cursor.getColumnIndex("state")));
        item.setRetryCount(cursor.getInt(cursor.getColumnIndex("retryCount")));
        item.setNextRetryAt(parseTime(cursor.getString(cursor.getColumnIndex("nextRetryAt"))));
        item.setLastError(cursor.getString(cursor.getColumnIndex("lastError")));
        item.setCreateAt(parseTime(cursor.getString(cursor.getColumnIndex("createAt"))));
        item.setUpdateAt(parseTime(cursor.getString(cursor.getColumnIndex("updateAt"))));
        return item;
    }

    /**
     * includeCreateAt is false when saveSync keeps an existing row, so that row's stored createAt
     * is not touched. id is never put, so the table assigns it on insert.
     */
    private ContentValues toContentValues(BakeStockFlowSync sync, boolean includeCreateAt) {
        ContentValues values = new ContentValues();
        values.put("sourceOrderUserId", sync.getSourceOrderUserId());
        values.put("sourceOrderKey", sync.getSourceOrderKey());
        values.put("orderUid", sync.getOrderUid());
        values.put("orderUniqueUid", sync.getOrderUniqueUid());
        values.put("account", sync.getAccount());
        values.put("requestJson", sync.getRequestJson());
        values.put("stockFlowId", sync.getStockFlowId());
        values.put("state", sync.getState());
        values.put("retryCount", sync.getRetryCount());
        values.put("nextRetryAt", formatMillis(sync.getNextRetryAt()));
        values.put("lastError", sync.getLastError());
        if (includeCreateAt) {
            values.put("createAt", formatMillis(sync.getCreateAt()));
        }
        values.put("updateAt", formatMillis(sync.getUpdateAt()));
        return values;
    }

    private String formatMillis(long millis) {
        // Zero or negative millis mean unset and are stored as the empty string, which parseTime
        // turns back into 0.
        if (millis <= 0) {
            return "";
        }
        return DateUtils.formatDateTime(new Date(millis));
    }

    // Accepts either raw epoch millis or a formatted date string
    private long parseTime(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // A digit-only string is read as epoch millis. A string too long for a long, such as 20
        // digits, throws and yields 0.
        if (TextUtils.isDigitsOnly(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Any other text goes to DateUtils, and a null result from it also yields 0.
        Date date = DateUtils.parseDateTime(value);
        return date == null ? 0 : date.getTime();
    }
}
