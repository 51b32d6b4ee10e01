/*
 * Converts dp to whole pixels by the display density, rounding half up: 3 dp at density 1.5 gives
 * 5.
 */
package com.syrelia.mytel;

import android.content.Context;

public class AppUtils {

    /**
     * dp 转 px，四舍五入到最近的像素
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
