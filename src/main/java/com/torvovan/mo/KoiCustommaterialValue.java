package com.torvovan.mo;

/**
 * A custom material value kept in the settings (Gson; no field is read by the code).
 */
public class KoiCustommaterialValue {
    private String name;
    private String value;
}
