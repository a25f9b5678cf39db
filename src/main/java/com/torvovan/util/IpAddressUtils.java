package com.torvovan.util;

import java.util.regex.Pattern;

public class IpAddressUtils {
    private static final String SEGMENT = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile("^" + SEGMENT + "(\\." + SEGMENT + "){3}$");

    /**
     * IPv4 dotted quad, each part 0-255 without leading zeros, such as "192.168.1.100". Spaces
     * are not trimmed, so " 10.0.0.1" is refused.
     */
    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
