/*
 * Holds one shared boxed Boolean false, created once through autoboxing.
 */
package com.torvovan;

public final class BooleanConstants {
    public static final Boolean FALSE = false;
}
