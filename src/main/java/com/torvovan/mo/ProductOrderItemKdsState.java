package com.torvovan.mo;

/**
 * The KDS state of one item of a product order (sent as JSON only).
 */
public class ProductOrderItemKdsState {
    private long itemUid;
    private int kdsState;

    public ProductOrderItemKdsState() {
    }

    public ProductOrderItemKdsState(long itemUid, int kdsState) {
        this.itemUid = itemUid;
        this.kdsState = kdsState;
    }
}
