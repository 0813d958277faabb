package se.synenia.media.reader.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * The date in the medium style, in English, for example "May 3, 2024".
     */
    public static String toMediumDateStamp(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(date);
    }
}
