package se.synenia.media.reader.utils;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour with its alpha replaced by the given share, 0 to 1.
     */
    public static int setAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24);
    }

    /**
     * The alpha that gives a tint of the foreground on the background the same visible weight on
     * light and dark backgrounds: the base alpha, raised where the two colours' luminances lie close.
     */
    public static float calculateGammaCorrectAlpha(int foreground, int background, double alpha, double gamma) {
        double contrast = Math.abs(luminance(foreground) - luminance(background));
        double corrected = alpha / Math.pow(Math.max(contrast, 0.05), 1.0 / gamma);
        return (float) Math.min(1.0, corrected);
    }

    private static double luminance(int color) {
        return (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) / 255.0;
    }
}
