/*
 * Converts dp and sp sizes to pixels with the system display metrics.
 */
package se.synenia.media.reader.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dpToPx(int dp) {
        // At density 2.625, 12 dp is 31.5, which rounds to 32.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static double spToPx(double sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp, Resources.getSystem().getDisplayMetrics());
    }
}
