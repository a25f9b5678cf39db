package com.torvovan.mo.stockflow;

/**
 * The reservation order a stock flow comes from (sent as JSON only).
 */
public class StockFlowSourceOrder {
    private long sourceOrderUserId;
    private String sourceOrderKey;

    public StockFlowSourceOrder(long sourceOrderUserId, String sourceOrderKey) {
        this.sourceOrderUserId = sourceOrderUserId;
        this.sourceOrderKey = sourceOrderKey;
    }
}
