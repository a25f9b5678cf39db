package com.torvovan.mo;

/**
 * The last mark shown on the TV screen, kept in the settings (Gson; no field is read by the code).
 */
public class TvMarkVo {
    private String name;
    private String value;
}
