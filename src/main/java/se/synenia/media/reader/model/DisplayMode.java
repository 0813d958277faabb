/*
 * Gives each reader colour scheme three colour resources and turns a requested ColorType into a
 * colour value through ContextCompat, so the context's resources decide the final colour.
 */
package se.synenia.media.reader.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import se.synenia.media.reader.R;

/**
 * The reader's colour schemes.
 */
public enum DisplayMode {
    NORMAL(R.color.normal_theme_foreground, R.color.normal_theme_background, R.color.normal_theme_bar_background),
    INVERTED(R.color.inverted_theme_foreground, R.color.inverted_theme_background, R.color.inverted_theme_bar_background),
    SEPIA(R.color.sepia_theme_foreground, R.color.sepia_theme_background, R.color.sepia_theme_bar_background);

    /**
     * These hold resource ids, not colour values; getColor resolves them.
     */
    private final int foreground;
    private final int background;
    private final int barBackground;

    DisplayMode(int foreground, int background, int barBackground) {
        this.foreground = foreground;
        this.background = background;
        this.barBackground = barBackground;
    }

    /**
     * The accent and active audio colours give R.color.accent in every mode. foregroundColor and
     * articleAudioDefaultColor reach default, so SEPIA with articleAudioDefaultColor yields
     * sepia_theme_foreground.
     */
    public int getColor(ColorType type, Context context) {
        switch (type) {
            case backgroundColor:
                return ContextCompat.getColor(context, background);
            case barBackgroundColor:
                return ContextCompat.getColor(context, barBackground);
            case articleAudioActiveColor:
            case accentColor:
                return ContextCompat.getColor(context, R.color.accent);
            default:
                return ContextCompat.getColor(context, foreground);
        }
    }

    public enum ColorType {
        foregroundColor, backgroundColor, barBackgroundColor, articleAudioActiveColor, articleAudioDefaultColor, accentColor
    }
}
