/*
 * Gives every caller the same Gson instance, built once with default settings when the class
 * loads.
 */
package com.torvovan.util;

import com.google.gson.Gson;

/**
 * Holds the one shared Gson.
 */
public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
