package com.torvovan.mo;

/**
 * A station that shares orders with this one, kept in the settings (Gson; no field is read by the code).
 */
public class ShareKds {
    private String name;
    private String value;
}
