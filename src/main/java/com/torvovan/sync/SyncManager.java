package com.torvovan.sync;

import com.torvovan.manager.KitchenManager;

/**
 * 登录后启动同步：立即发出一次心跳(2011)，之后由 OrderHandler 自行定时重发。
 */
public class SyncManager {
    private static final int MSG_HEARTBEAT = 2011;

    private static SyncManager instance;

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * A no-op while no order handler exists (the main screen has not been opened yet).
     */
    public void start() {
        KitchenManager.sendMessage(MSG_HEARTBEAT);
    }
}
