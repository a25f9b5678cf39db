package com.torvovan.mo;

/**
 * A product order's KDS state as the cloud reports it.
 */
public class Productorder {
    private int id;
    private Integer kdsState;

    public Productorder() {
    }

    public int getId() {
        return id;
    }

    public Integer getKdsState() {
        return kdsState;
    }
}
