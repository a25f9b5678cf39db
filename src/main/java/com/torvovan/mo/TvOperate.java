package com.torvovan.mo;

/**
 * The last TV operation, kept in the settings (Gson; no field is read by the code).
 */
public class TvOperate {
    private String name;
    private String value;
}
