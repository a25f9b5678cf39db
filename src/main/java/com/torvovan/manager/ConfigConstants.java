package com.torvovan.manager;

public class ConfigConstants {
    /** Interval of the heartbeat message (2011), in milliseconds. */
    public static long heartbeatInterval = 10 * 1000L;

    private ConfigConstants() {
    }
}
