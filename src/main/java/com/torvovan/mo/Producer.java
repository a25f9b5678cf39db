package com.torvovan.mo;

import java.io.Serializable;

/**
 * A member of staff who makes the products. Serializable, because the chosen producers travel
 * in an Intent extra; equal by uid.
 */
public class Producer implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    private String number;
    /** 1 when the producer may be chosen. */
    private int enable;

    public Producer() {
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getEnable() {
        return enable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return uid == ((Producer) o).uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }
}
