/*
 * An AppCompatTextView with the two usual constructors, one for code and one for layout inflation;
 * it adds no behaviour of its own.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view of an article's document.
 */
public class ReaderTextView extends AppCompatTextView {
    public ReaderTextView(Context context) {
        super(context);
    }

    public ReaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
