/*
 * Callback for one print attempt, reporting either an error code or success.
 */
package com.torvovan.sync;

/**
 * 打印结果回调：连接不上打印机时 onFailure，数据写完后 onSuccess。
 */
public interface PrintCallback {
    void onFailure(int errorCode);

    void onSuccess();
}
