/*
 * Converts between dp and px with the screen density, rounding each result.
 */
package com.torvovan.util;

import android.content.Context;

/**
 * dp 与 px 换算，结果四舍五入。
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative values: at density 1.5, 7 dp is 10.5 +
        // 0.5 = 11.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
