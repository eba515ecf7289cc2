package com.welrotix.socialapp.imagepickerhelper;

import android.content.res.Resources;

/**
 * Converts density-independent pixels with the display's density, so it needs no Context.
 */
public class DimensionUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
