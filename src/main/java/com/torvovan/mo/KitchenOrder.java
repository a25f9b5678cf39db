/*
 * Holds a reservation order and detects edits to it. Most fields have only getters and are filled
 * by deserialization; a few setters change the ids, status, remarks, finish time and edit data.
 * isEditReservationOrder compares three text fields with an older copy, treats null and empty text
 * alike, and records each change in this order's edit state. The getters create the edit state and
 * the product list on demand, so reading them never yields null, even after a JSON null or a
 * setter call with null.
 */
package com.torvovan.mo;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A reservation order as the cashier sends it and as the store keeps it.
 * Operating status: 0 new, 1 received, 2 finished, 3 voided.
 */
public class KitchenOrder {
    /** Finished orders kept by the heartbeat housekeeping. */
    public static final int MAX_FINISH_COUNT = 50;
    /** Voided orders kept by the heartbeat housekeeping. */
    public static final int MAX_DEL_COUNT = 20;

    private int id;
    private long uniqueUid;
    private long uid;
    private long appointmentUid;
    private long crossStoreFromUserId;
    private long crossStorePrintInfoUid;
    private long orderId;
    private String markNo;
    private String uniqueAppId;
    private String reservationTime;
    private String reservationTimeExt;
    private String finishTime;
    private String appointmentOrderNO;
    private String takeMsg;
    private String remarks;
    private String storeName;
    private String pickupStoreName;
    private String pickerTel;
    private String reservationTel;
    private String pickerName;
    private String storeTel;
    private String storeAddress;
    private String orderDesc;
    private String account;
    private String numberName;
    private int orderState;
    private int operatingStatus;
    private int isEditReservationOrder;
    private int takeType;
    /**
     * Never initialized here, so it stays null unless the incoming data carries an amount.
     */
    private BigDecimal realAmount;
    /**
     * Initialized for new orders, but a setter call or a JSON null can still make it null; read it
     * through its getter.
     */
    private KitchenOrderEditState kitchenOrderEditState = new KitchenOrderEditState();
    private List<SdkKitchenProductItem> productItems = new ArrayList<>();

    public KitchenOrder() {
    }

    /**
     * True when the appointment number, the remark or the take message differs from the old
     * order (null and "" count as equal). Each changed field is also flagged in this order's
     * edit state; flags already set stay set.
     */
    public boolean isEditReservationOrder(KitchenOrder old) {
        // With no older copy, it returns false and sets no flag, so a first-seen order counts as
        // unedited.
        if (old == null) {
            return false;
        }
        // Fetched through the getter so that a null state is replaced before any flag is set on
        // it.
        KitchenOrderEditState editState = getKitchenOrderEditState();
        // Example: old "A1" against new null counts as changed, while old null against new ""
        // counts as the same.
        boolean orderNoChanged = !sameText(appointmentOrderNO, old.getAppointmentOrderNO());
        boolean remarkChanged = !sameText(remarks, old.getRemarks());
        boolean takeMsgChanged = !sameText(takeMsg, old.getTakeMsg());
        // Flags are only ever set to true here. Over several edits they accumulate, and clearing
        // them takes a new state from setKitchenOrderEditState.
        if (orderNoChanged) {
            editState.setAppointmentOrderNoEditState(true);
        }
        if (remarkChanged) {
            editState.setRemarkEditState(true);
        }
        if (takeMsgChanged) {
            editState.setTakeMsgEditState(true);
        }
        // All three comparisons run before this return, so every changed field gets its flag even
        // when the first one already differs.
        return orderNoChanged || remarkChanged || takeMsgChanged;
    }

    private static boolean sameText(String a, String b) {
        // TextUtils.equals alone would treat null and "" as different; mapping null to "" first is
        // what makes them equal.
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUniqueUid() {
        return uniqueUid;
    }

    public void setUniqueUid(long uniqueUid) {
        this.uniqueUid = uniqueUid;
    }

    public long getUid() {
        return uid;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public long getCrossStoreFromUserId() {
        return crossStoreFromUserId;
    }

    public void setCrossStoreFromUserId(long crossStoreFromUserId) {
        this.crossStoreFromUserId = crossStoreFromUserId;
    }

    public long getCrossStorePrintInfoUid() {
        return crossStorePrintInfoUid;
    }

    public void setCrossStorePrintInfoUid(long crossStorePrintInfoUid) {
        this.crossStorePrintInfoUid = crossStorePrintInfoUid;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getMarkNo() {
        return markNo;
    }

    public String getUniqueAppId() {
        return uniqueAppId;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public String getReservationTimeExt() {
        return reservationTimeExt;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getAppointmentOrderNO() {
        return appointmentOrderNO;
    }

    public String getTakeMsg() {
        return takeMsg;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPickupStoreName() {
        return pickupStoreName;
    }

    public String getPickerTel() {
        return pickerTel;
    }

    public String getReservationTel() {
        return reservationTel;
    }

    public String getPickerName() {
        return pickerName;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getAccount() {
        return account;
    }

    public String getNumberName() {
        return numberName;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getOperatingStatus() {
        return operatingStatus;
    }

    /**
     * No range check: a value outside 0 to 3 is stored as given.
     */
    public void setOperatingStatus(int operatingStatus) {
        this.operatingStatus = operatingStatus;
    }

    /**
     * isEditReservationOrder(KitchenOrder) neither reads nor writes this int; callers set it
     * themselves.
     */
    public int getIsEditReservationOrder() {
        return isEditReservationOrder;
    }

    public void setIsEditReservationOrder(int isEditReservationOrder) {
        this.isEditReservationOrder = isEditReservationOrder;
    }

    public int getTakeType() {
        return takeType;
    }

    public BigDecimal getRealAmount() {
        return realAmount;
    }

    /**
     * Never null: a missing state (for example a JSON null) is created empty.
     */
    public KitchenOrderEditState getKitchenOrderEditState() {
        // Repairs the field in place, so later calls and any serialization of this order see the
        // same object.
        if (kitchenOrderEditState == null) {
            kitchenOrderEditState = new KitchenOrderEditState();
        }
        return kitchenOrderEditState;
    }

    public void setKitchenOrderEditState(KitchenOrderEditState kitchenOrderEditState) {
        this.kitchenOrderEditState = kitchenOrderEditState;
    }

    /**
     * Never null: a missing list is created empty.
     */
    public List<SdkKitchenProductItem> getProductItems() {
        // Returns the order's own list, not a copy, so items that callers add or remove change the
        // order.
        if (productItems == null) {
            productItems = new ArrayList<>();
        }
        return productItems;
    }
}
