package com.torvovan.otto;

/**
 * An event for the main screen, posted on the bus.
 */
public class BakeMainEvent {
    /** value: the service status text ("" when there is nothing to show). */
    public static final int EVENT_TYPE_UPDATE_SERVICE_STATUS = 1;
    public static final int EVENT_TYPE_CLEAR_LOCAL_ORDER = 2;
    public static final int EVENT_TYPE_QUERY_CROSS_STORE_PRINT_SUCCESS = 3;

    private int type;
    private String value;

    public BakeMainEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
