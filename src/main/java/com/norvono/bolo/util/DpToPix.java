/*
 * Multiplies dp by the display density and rounds: 10 dp at 2.625 gives 26.
 */
package com.norvono.bolo.util;

import android.content.Context;

public class DpToPix {
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
