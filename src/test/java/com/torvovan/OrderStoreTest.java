/*
 * Checks OrderManager directly, without screens or a server. It covers filtering and counting by
 * status, replacement on save, lookup by three keys, deletion, rewriting an item through
 * KitchenProductManager, and the edit flags a KitchenOrder computes against an earlier copy. The
 * store is cleared before the test. Orders are seeded with TestApp.stored (saved) or built with
 * TestApp.order (not saved), and with changes text members through a Gson round trip.
 */
package com.torvovan;

import com.google.gson.JsonObject;
import com.torvovan.db.KitchenProductManager;
import com.torvovan.db.OrderManager;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.KitchenOrderEditState;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.util.GsonProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The order store rules the screens rely on, and the edit flags of an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderStoreTest {
    /**
     * A fixed appointment time, because none of these store rules depend on the current date.
     */
    private static final String RES = "2030-06-01 10:00:00";
    /**
     * The singleton is shared with the app, which is why setUp clears it before each test.
     */
    private final OrderManager store = OrderManager.getInstance();

    @Before
    public void setUp() {
        TestApp.clearStore();
    }

    @Test
    public void storeQueriesSaveFindDeleteItemsAndEditFlags() {
        // Seeded statuses are 0, 1, 1 and 2, plus order 5 with status 3, so the expected counts
        // are 1, 2, 1 and 1.
        TestApp.stored(1, "N1", RES, 0);
        TestApp.stored(2, "R1", RES, 1);
        TestApp.stored(3, "R2", RES, 1);
        TestApp.stored(4, "F1", RES, 2);
        // markNo and uniqueAppId are set through JSON, so findOrder below has all three keys to
        // match.
        KitchenOrder voided = with(TestApp.order(5, "V1", RES, ""), "markNo", "M5", "uniqueAppId", "app-5");
        voided.setOperatingStatus(3);
        store.saveOrder(voided);

        // status queries return only that status, and the counts agree
        assertEquals(2, store.getOrdersByStatus(1).size());
        for (KitchenOrder order : store.getOrdersByStatus(1)) {
            assertEquals(1, order.getOperatingStatus());
        }
        // Order 5 is the only one with status 3, so index 0 is it.
        assertEquals(5, store.getOrdersByStatus(3).get(0).getUniqueUid());
        assertEquals(1, store.countByStatus(0));
        assertEquals(2, store.countByStatus(1));
        // A status with no orders counts 0 rather than failing.
        assertEquals(0, store.countByStatus(9));

        // save replaces by uniqueUid and keeps the stored id
        int id = store.getOrderByUid(2).getId();
        KitchenOrder again = TestApp.order(2, "R1", RES, "");
        again.setRemarks("加蜡烛");
        again.setOperatingStatus(2);
        // Saving uid 2 again with status 2 keeps 5 orders and the old id and replaces the remark;
        // status 1 drops from 2 to 1 and status 2 rises from 1 to 2.
        store.saveOrder(again);
        assertEquals(5, store.queryOrders(null, null).size());
        assertEquals(id, store.getOrderByUid(2).getId());
        assertEquals("加蜡烛", store.getOrderByUid(2).getRemarks());
        assertEquals(1, store.countByStatus(1));
        assertEquals(2, store.countByStatus(2));

        // find needs markNo, uid and uniqueAppId to agree
        assertEquals(5, store.findOrder("M5", 5, "app-5").getUniqueUid());
        // Changing any one of the three keys gives null.
        assertNull(store.findOrder("M5", 5, "app-6"));
        assertNull(store.findOrder("M6", 5, "app-5"));
        assertNull(store.findOrder("M5", 4, "app-5"));

        // delete
        store.deleteOrder(store.getOrderByUid(4));
        // The deleted uid is gone and the total drops from 5 to 4.
        assertNull(store.getOrderByUid(4));
        assertEquals(4, store.queryOrders(null, null).size());

        // an item is rewritten inside its stored order only
        SdkKitchenProductItem item = store.getOrderByUid(3).getProductItems().get(0);
        // Order 3's first item gets quantity 4, while order 1's first item keeps 1, which shows
        // the update reached only the item's own order.
        item.setQty(new BigDecimal(4));
        KitchenProductManager.getInstance().updateProductItem(item, false);
        // compareTo is used because BigDecimal.equals also compares scale, so 4 and 4.00 would not
        // be equal.
        assertEquals(0, new BigDecimal(4).compareTo(store.getOrderByUid(3).getProductItems().get(0).getQty()));
        assertEquals(0, BigDecimal.ONE.compareTo(store.getOrderByUid(1).getProductItems().get(0).getQty()));

        // edit flags: appointment no, remark, take message
        KitchenOrder old = TestApp.order(7, "A7", RES, "");
        KitchenOrder same = TestApp.order(7, "A7", RES, "");
        assertFalse(same.isEditReservationOrder(old));
        KitchenOrder remark = TestApp.order(7, "A7", RES, "");
        remark.setRemarks("不要糖");
        assertTrue(remark.isEditReservationOrder(old));
        assertFlags(remark.getKitchenOrderEditState(), false, true, false);
        KitchenOrder number = TestApp.order(7, "A8", RES, "");
        assertTrue(number.isEditReservationOrder(old));
        assertFlags(number.getKitchenOrderEditState(), true, false, false);
        KitchenOrder take = with(TestApp.order(7, "A7", RES, ""), "takeMsg", "上午取");
        assertTrue(take.isEditReservationOrder(old));
        assertFlags(take.getKitchenOrderEditState(), false, false, true);
        KitchenOrder emptyRemark = TestApp.order(7, "A7", RES, "");
        // A null remark against an empty one does not count as an edit.
        old.setRemarks(null);
        emptyRemark.setRemarks("");
        assertFalse(emptyRemark.isEditReservationOrder(old));
    }

    private static void assertFlags(KitchenOrderEditState state, boolean orderNo, boolean remark, boolean takeMsg) {
        assertEquals(orderNo, state.isAppointmentOrderNoEditState());
        assertEquals(remark, state.isRemarkEditState());
        assertEquals(takeMsg, state.isTakeMsgEditState());
    }

    /** The order with the given members (name, value, ...) set to other text. */
    private static KitchenOrder with(KitchenOrder order, String... members) {
        // Gson is used so the member names given are the JSON names of KitchenOrder; fromJson
        // returns a new object and leaves the argument unchanged.
        JsonObject json = GsonProvider.getGson().toJsonTree(order).getAsJsonObject();
        // Members come in name and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at members[i + 1], and addProperty with a String sets every value as text.
        for (int i = 0; i < members.length; i += 2) {
            json.addProperty(members[i], members[i + 1]);
        }
        return GsonProvider.getGson().fromJson(json, KitchenOrder.class);
    }
}
