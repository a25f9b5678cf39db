package com.torvovan.mo;

/**
 * How long one order took to make (sent as JSON only).
 */
public class SdkOrderCookPerformance {
    private long uid;
    private long orderUid;
    private long cookUid;
    private String datetime;

    public SdkOrderCookPerformance() {
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public void setCookUid(long cookUid) {
        this.cookUid = cookUid;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
