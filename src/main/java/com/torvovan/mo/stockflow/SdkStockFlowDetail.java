/*
 * A JSON body for a new stock flow: target and next user accounts, a type number, the amount paid,
 * a creation time string and its product lines as SdkStockFlowItem entries, each filled through a
 * setter.
 */
package com.torvovan.mo.stockflow;

import java.math.BigDecimal;
import java.util.List;

/**
 * A stock flow to create (sent as JSON only).
 */
public class SdkStockFlowDetail {
    private String toUserAccount;
    private String nextStockFlowUserAccount;
    private int stockflowTypeNumber;
    private BigDecimal paid;
    private String createdDateTime;
    /**
     * Null until setItems is called; the list passed in is stored as given, not copied.
     */
    private List<SdkStockFlowItem> items;

    public SdkStockFlowDetail() {
    }

    public void setToUserAccount(String toUserAccount) {
        this.toUserAccount = toUserAccount;
    }

    public void setNextStockFlowUserAccount(String nextStockFlowUserAccount) {
        this.nextStockFlowUserAccount = nextStockFlowUserAccount;
    }

    public void setStockflowTypeNumber(int stockflowTypeNumber) {
        this.stockflowTypeNumber = stockflowTypeNumber;
    }

    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setItems(List<SdkStockFlowItem> items) {
        this.items = items;
    }
}
