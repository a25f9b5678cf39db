package com.torvovan.mo;

/**
 * The service status of the account.
 */
public class SdkVipUser {
    /** 0 when the account has no service configured yet. */
    private int haveConfig;
    /** 1 when the service has expired. */
    private int expired;
    private String startDatetime;
    private String endDatetime;

    public SdkVipUser() {
    }

    public int getHaveConfig() {
        return haveConfig;
    }

    public int getExpired() {
        return expired;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }
}
