package com.torvovan.mo;

/**
 * A sugar level kept in the settings (Gson; no field is read by the code).
 */
public class KoiSugarInitValue {
    private String name;
    private String value;
}
