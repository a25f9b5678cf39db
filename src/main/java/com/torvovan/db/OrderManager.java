package com.torvovan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torvovan.log.Logger;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.util.GsonProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The one order store. Each order is one row: the key columns the queries use and the order
 * itself as Gson JSON (content), product items included. Operating status: 0 new, 1 received,
 * 2 finished, 3 voided.
 * The database is fetched on every call, never in the constructor.
 */
public class OrderManager {
    static final String TABLE = "kitchen_order";

    private static final OrderManager INSTANCE = new OrderManager();

    private OrderManager() {
    }

    public static OrderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Orders with the given operating status, by id ascending, in a new mutable list.
     */
    public synchronized ArrayList<KitchenOrder> getOrdersByStatus(int status) {
        return query("operating_status=?", new String[]{String.valueOf(status)});
    }

    /**
     * Null when no order has this uniqueUid.
     */
    public synchronized KitchenOrder getOrderByUid(long uniqueUid) {
        ArrayList<KitchenOrder> list = query("unique_uid=?", new String[]{String.valueOf(uniqueUid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts the order, or replaces the stored one with the same uniqueUid (keeping its row id).
     * The order's id is set to the row id.
     */
    public synchronized void saveOrder(KitchenOrder order) {
        if (order == null) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        long rowId = findRowId(db, order.getUniqueUid());
        if (rowId > 0) {
            order.setId((int) rowId);
            db.update(TABLE, toValues(order), "id=?", new String[]{String.valueOf(rowId)});
        } else {
            rowId = db.insert(TABLE, null, toValues(order));
            if (rowId > 0) {
                order.setId((int) rowId);
                ContentValues content = new ContentValues();
                content.put("content", GsonProvider.getGson().toJson(order));
                db.update(TABLE, content, "id=?", new String[]{String.valueOf(rowId)});
            } else {
                Logger.logError("OrderManager", "insert failed, uniqueUid:" + order.getUniqueUid());
            }
        }
    }

    public synchronized void deleteOrder(KitchenOrder order) {
        if (order == null) {
            return;
        }
        DatabaseHelper.getDatabase().delete(TABLE, "unique_uid=?",
                new String[]{String.valueOf(order.getUniqueUid())});
    }

    /**
     * The order whose markNo, uid and uniqueAppId all equal the given ones (a null value matches
     * a null column); null when none.
     */
    public synchronized KitchenOrder findOrder(String markNo, long uid, String uniqueAppId) {
        List<String> args = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append(markNo == null ? "mark_no IS NULL" : "mark_no=?");
        if (markNo != null) {
            args.add(markNo);
        }
        selection.append(" AND uid=?");
        args.add(String.valueOf(uid));
        selection.append(uniqueAppId == null ? " AND unique_app_id IS NULL" : " AND unique_app_id=?");
        if (uniqueAppId != null) {
            args.add(uniqueAppId);
        }
        ArrayList<KitchenOrder> list = query(selection.toString(), args.toArray(new String[0]));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Orders matching a WHERE over the table's columns, by id ascending; (null, null) gives all
     * orders.
     */
    public synchronized List<KitchenOrder> queryOrders(String selection, String[] args) {
        return query(selection, args);
    }

    public synchronized long countByStatus(int status) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), TABLE,
                "operating_status=?", new String[]{String.valueOf(status)});
    }

    private long findRowId(SQLiteDatabase db, long uniqueUid) {
        Cursor cursor = db.query(TABLE, new String[]{"id"}, "unique_uid=?",
                new String[]{String.valueOf(uniqueUid)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private ContentValues toValues(KitchenOrder order) {
        ContentValues values = new ContentValues();
        values.put("unique_uid", order.getUniqueUid());
        values.put("uid", order.getUid());
        values.put("mark_no", order.getMarkNo());
        values.put("unique_app_id", order.getUniqueAppId());
        values.put("cross_store_print_info_uid", order.getCrossStorePrintInfoUid());
        values.put("operating_status", order.getOperatingStatus());
        values.put("content", GsonProvider.getGson().toJson(order));
        return values;
    }

    /**
     * A row whose content cannot be parsed is logged and skipped. The row id is authoritative
     * for the order's id.
     */
    private ArrayList<KitchenOrder> query(String selection, String[] args) {
        ArrayList<KitchenOrder> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"id", "content"},
                selection, args, null, null, "id asc");
        try {
            while (cursor.moveToNext()) {
                try {
                    KitchenOrder order = GsonProvider.getGson().fromJson(cursor.getString(1), KitchenOrder.class);
                    if (order != null) {
                        order.setId((int) cursor.getLong(0));
                        list.add(order);
                    }
                } catch (RuntimeException e) {
                    Logger.logException(e);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
