package se.synenia.media.reader.model;

import android.graphics.Typeface;

/**
 * The reader's text settings at one moment.
 */
public class ReaderSettingsValues {
    private final DisplayMode displayMode;
    private final float textSize;
    private final boolean ttsEnabled;
    private final float lineWidth;
    private final Typeface typeface;

    public ReaderSettingsValues(DisplayMode displayMode, float textSize, boolean ttsEnabled, float lineWidth, Typeface typeface) {
        this.displayMode = displayMode;
        this.textSize = textSize;
        this.ttsEnabled = ttsEnabled;
        this.lineWidth = lineWidth;
        this.typeface = typeface;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Body text size in sp.
     */
    public float getTextSize() {
        return textSize;
    }

    public boolean isTtsEnabled() {
        return ttsEnabled;
    }

    /**
     * The share of the page width that text takes, 0 to 1.
     */
    public float getLineWidth() {
        return lineWidth;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
