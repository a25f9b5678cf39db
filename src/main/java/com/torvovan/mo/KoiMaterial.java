package com.torvovan.mo;

/**
 * A material kept in the settings (Gson; no field is read by the code).
 */
public class KoiMaterial {
    private String name;
    private String value;
}
