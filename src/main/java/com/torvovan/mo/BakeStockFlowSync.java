/*
 * Plain mutable record of one stock-flow compensation, with a getter and a setter for each field
 * and no logic between them. Nothing is validated: a state outside 0 to 3, a negative retry count
 * or a retry time in the past is stored exactly as given. The code that drives the queue has to
 * keep those rules itself.
 */
package com.torvovan.mo;

/**
 * One queued stock-flow compensation. State: 0 pending, 1 processing, 2 success, 3 failed.
 * Times are epoch milliseconds.
 */
public class BakeStockFlowSync {
    private long id;
    private long sourceOrderUserId;
    private String sourceOrderKey;
    private long orderUid;
    private long orderUniqueUid;
    private String account;
    private String requestJson;
    private String stockFlowId;
    /**
     * Only 0 to 3 carry a meaning, but the setter accepts any int.
     */
    private int state;
    /**
     * This class never raises it; whoever retries has to increase it and move nextRetryAt itself.
     */
    private int retryCount;
    /**
     * Defaults to 0, which lies before any real epoch time, so a fresh entry's retry time is
     * already in the past.
     */
    private long nextRetryAt;
    /**
     * Null until a failure is recorded; nothing here clears it after a later success.
     */
    private String lastError;
    private long createAt;
    private long updateAt;

    /**
     * Leaves every number at 0 and every string null; callers fill the fields through the setters.
     */
    public BakeStockFlowSync() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSourceOrderUserId() {
        return sourceOrderUserId;
    }

    public void setSourceOrderUserId(long sourceOrderUserId) {
        this.sourceOrderUserId = sourceOrderUserId;
    }

    public String getSourceOrderKey() {
        return sourceOrderKey;
    }

    public void setSourceOrderKey(String sourceOrderKey) {
        this.sourceOrderKey = sourceOrderKey;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public long getOrderUniqueUid() {
        return orderUniqueUid;
    }

    public void setOrderUniqueUid(long orderUniqueUid) {
        this.orderUniqueUid = orderUniqueUid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRequestJson() {
        return requestJson;
    }

    public void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }

    public String getStockFlowId() {
        return stockFlowId;
    }

    public void setStockFlowId(String stockFlowId) {
        this.stockFlowId = stockFlowId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getNextRetryAt() {
        return nextRetryAt;
    }

    public void setNextRetryAt(long nextRetryAt) {
        this.nextRetryAt = nextRetryAt;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }
}
