package com.torvovan.mo;

/**
 * A sales statistics entry kept in the settings (Gson; no field is read by the code).
 */
public class SalesStatistics {
    private String name;
    private String value;
}
