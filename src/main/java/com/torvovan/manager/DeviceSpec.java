package com.torvovan.manager;

public class DeviceSpec {
    private static final int KDS_DESIGN_HEIGHT = 800;

    private DeviceSpec() {
    }

    /**
     * Screen height in dp that the layouts are designed for. Shorter screens scale the density
     * down (BaseActivity.adjustDensity).
     */
    public static int getKdsDesignHeight() {
        return KDS_DESIGN_HEIGHT;
    }
}
