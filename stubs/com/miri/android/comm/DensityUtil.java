/*
 * Scales dp by display density, rounding half up.
 */
package com.miri.android.comm;

import android.content.Context;

/**
 * Stand-in for the outside helper library com.miri.android.comm (not served by any registry):
 * converts dp to pixels on the device's density.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
