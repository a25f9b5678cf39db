/*
 * A Handler base class for activities that always runs on the main thread and holds its activity
 * only through a weak reference. Each message is passed on, with its what code, to the subclass's
 * two-argument handleMessage.
 */
package com.torvovan.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvovan.view.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 主线程消息处理器，只弱引用所属的Activity，避免Handler延迟消息导致Activity泄漏。
 */
public abstract class BaseMessageHandler extends Handler {
    protected WeakReference<BaseActivity> activityRef;

    public BaseMessageHandler(BaseActivity activity) {
        // Bound to the main looper whatever thread constructs it, so messages are handled on the
        // UI thread.
        super(Looper.getMainLooper());
        // Subclasses must allow activityRef.get() to return null once the activity has been
        // collected.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        handleMessage(msg, msg.what);
    }

    /**
     * 按消息码处理消息
     */
    public abstract void handleMessage(Message msg, int what);
}
