/*
 * Launches the package's main activity after a boot broadcast, but only when the start-on-boot
 * setting is on and the package manager finds a launch intent for it.
 */
package com.torvovan.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvovan.manager.KitchenSettings;

/**
 * 开机广播接收器
 */
public class StartUpReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (KitchenSettings.isStartInBoot()) {
            Intent pospal = context.getPackageManager().getLaunchIntentForPackage("com.torvovan.bake");
            if (pospal != null) {
                context.startActivity(pospal);
            }

        }
    }
}
