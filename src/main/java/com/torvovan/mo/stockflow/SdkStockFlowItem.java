/*
 * One product line inside a stock flow body: the product uid with a unit quantity and a unit buy
 * price as BigDecimal, all set through setters after construction.
 */
package com.torvovan.mo.stockflow;

import java.math.BigDecimal;

/**
 * One product line of a stock flow (sent as JSON only).
 */
public class SdkStockFlowItem {
    private long productUid;
    private BigDecimal unitQuantity;
    private BigDecimal unitBuyPrice;

    public SdkStockFlowItem() {
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setUnitQuantity(BigDecimal unitQuantity) {
        this.unitQuantity = unitQuantity;
    }

    public void setUnitBuyPrice(BigDecimal unitBuyPrice) {
        this.unitBuyPrice = unitBuyPrice;
    }
}
