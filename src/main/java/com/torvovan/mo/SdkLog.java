/*
 * One log line. The two-argument constructor fills only the time and the message, leaving uid and
 * handleResult at 0 and response null; nothing else here sets them.
 */
package com.torvovan.mo;

/**
 * One log line for the log files and the log table.
 */
public class SdkLog {
    private long uid;
    private int handleResult;
    private String dateTime;
    private String msg;
    private String response;

    public SdkLog() {
    }

    public SdkLog(String dateTime, String msg) {
        this.dateTime = dateTime;
        this.msg = msg;
    }

    public long getUid() {
        return uid;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponse() {
        return response;
    }
}
