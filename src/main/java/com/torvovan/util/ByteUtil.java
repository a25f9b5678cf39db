package com.torvovan.util;

public class ByteUtil {

    /**
     * Reads the first 4 bytes as a big-endian int: {0, 0, 1, 2} gives 258.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }
}
