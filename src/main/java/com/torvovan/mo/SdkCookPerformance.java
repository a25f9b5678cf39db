package com.torvovan.mo;

/**
 * How long one product took to make (sent as JSON only).
 */
public class SdkCookPerformance {
    private long uid;
    private long productUid;
    private long cookUid;
    private String datetime;

    public SdkCookPerformance() {
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setCookUid(long cookUid) {
        this.cookUid = cookUid;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
