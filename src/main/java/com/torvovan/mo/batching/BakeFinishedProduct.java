/*
 * A JSON body for one finished product: quantity, product uid and unique uid are fixed in the
 * constructor, and the staff list can be replaced whole by setProduceStaffs.
 */
package com.torvovan.mo.batching;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A finished product reported for raw-material deduction, with the staff who made it
 * (sent as JSON only).
 */
public class BakeFinishedProduct {
    private BigDecimal qty;
    private long productUid;
    private long uniqueUid;
    /**
     * Starts as an empty list, so an object whose staff is never set still holds a list rather
     * than null.
     */
    private List<ProduceStaff> produceStaffs = new ArrayList<>();

    public BakeFinishedProduct(BigDecimal qty, long productUid, long uniqueUid) {
        this.qty = qty;
        this.productUid = productUid;
        this.uniqueUid = uniqueUid;
    }

    public void setProduceStaffs(List<ProduceStaff> produceStaffs) {
        this.produceStaffs = produceStaffs;
    }

    /**
     * One staff entry, giving the staff type number and the producer uid, both set after
     * construction.
     */
    public static class ProduceStaff {
        private int operationStaffType;
        private long producerUid;

        public ProduceStaff() {
        }

        public void setOperationStaffType(int operationStaffType) {
            this.operationStaffType = operationStaffType;
        }

        public void setProducerUid(long producerUid) {
            this.producerUid = producerUid;
        }
    }
}
