/*
 * Converts dp to pixels using the app's display density, or the system's before
 * StaticVarUtil.context is set.
 */
package com.lorvidor.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(float dpValue) {
        Resources res = StaticVarUtil.context != null ? StaticVarUtil.context.getResources() : Resources.getSystem();
        float scale = res.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
