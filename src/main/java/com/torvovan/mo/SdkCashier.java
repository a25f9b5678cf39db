package com.torvovan.mo;

/**
 * The cashier signed in at this station, kept in the settings (Gson; no field is read by the code).
 */
public class SdkCashier {
    private String name;
    private String value;
}
