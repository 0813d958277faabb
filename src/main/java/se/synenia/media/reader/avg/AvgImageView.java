package se.synenia.media.reader.avg;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon drawn in one colour that the reader's display mode sets.
 */
public class AvgImageView extends AppCompatImageView {
    public AvgImageView(Context context) {
        super(context);
    }

    public AvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
