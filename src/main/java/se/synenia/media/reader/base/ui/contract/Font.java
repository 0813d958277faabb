/*
 * Loads each weight of the font from the assets the first time it is asked for with a context,
 * then returns that same Typeface on later calls. The cache belongs to the enum constant and is
 * shared by all callers, which is why getTypeface is synchronized. BOLD reads boldPath, and every
 * other weight reads regularPath.
 */
package se.synenia.media.reader.base.ui.contract;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's fonts, read once from the assets. Without a context the system font stands in.
 */
public enum Font {
    LATO("fonts/Lato-Regular.ttf", "fonts/Lato-Bold.ttf");

    private final String regularPath;
    private final String boldPath;
    /**
     * Holds at most one typeface per weight and stays empty while callers pass no context.
     */
    private final Map<FontWeight, Typeface> loaded = new EnumMap<>(FontWeight.class);

    Font(String regularPath, String boldPath) {
        this.regularPath = regularPath;
        this.boldPath = boldPath;
    }

    public synchronized Typeface getTypeface(Context context, FontWeight weight) {
        if (context == null) {
            return weight == FontWeight.BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
        Typeface typeface = loaded.get(weight);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), weight == FontWeight.BOLD ? boldPath : regularPath);
            loaded.put(weight, typeface);
        }
        return typeface;
    }
}
