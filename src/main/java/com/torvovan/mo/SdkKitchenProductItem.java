/*
 * One product line of an order. Only the quantity and the operated flag have setters; every other
 * field changes only through deserialization. Identity rests on the uid alone: equals and hashCode
 * read nothing else, so two lines with the same uid count as one in sets, maps, contains and
 * remove.
 */
package com.torvovan.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One product line of an order. Two items are equal when their uid is.
 */
public class SdkKitchenProductItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, so every item whose uid was never filled equals every other such item.
     */
    private long uid;
    private long productUid;
    private long uniqueUid;
    private String name;
    private String productImgPath;
    private String remarksAndAttributes;
    private String numberName;
    private String comboName;
    private String tasteStr;
    private String remarks;
    private String datetime;
    /**
     * Null until filled; setQty accepts null as well.
     */
    private BigDecimal qty;
    private BigDecimal price;
    /**
     * May be null. The getter returns this list itself, so changes made through it show in the
     * item.
     */
    private List<String> customImages;
    /**
     * Write-only here: no getter reads it back.
     */
    private boolean operated;
    private boolean takeOutOrderType;

    public SdkKitchenProductItem() {
    }

    public long getUid() {
        return uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public long getUniqueUid() {
        return uniqueUid;
    }

    public String getName() {
        return name;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public String getRemarksAndAttributes() {
        return remarksAndAttributes;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getComboName() {
        return comboName;
    }

    public String getTasteStr() {
        return tasteStr;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDatetime() {
        return datetime;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public List<String> getCustomImages() {
        return customImages;
    }

    public void setOperated(boolean operated) {
        this.operated = operated;
    }

    public boolean isTakeOutOrderType() {
        return takeOutOrderType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass, not instanceof, means an instance of a subclass never equals a base
        // instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return uid == ((SdkKitchenProductItem) o).uid;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the two 32-bit halves of the uid, so equal uids always give equal
        // hashes, as equals requires.
        return Long.hashCode(uid);
    }
}
