/*
 * Read-only cross-store print job: it has getters only, so its fields keep 0 or null unless a
 * deserializer writes them.
 */
package com.torvovan.mo;

/**
 * A cross-store print job; its printContent is a kitchen order as JSON.
 */
public class CrossStorePrintInfo {
    private long uid;
    private long fromUserId;
    private String clientNo;
    private String createDateTime;
    /**
     * JSON text of a kitchen order, which has to be parsed into a KitchenOrder before use.
     */
    private String printContent;

    public CrossStorePrintInfo() {
    }

    public long getUid() {
        return uid;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public String getClientNo() {
        return clientNo;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getPrintContent() {
        return printContent;
    }
}
