/*
 * Draws a centred horizontal row of equally spaced dots, one per count set, with the current index
 * in the selected colour. Each setter stores its value and calls invalidate so that onDraw
 * repaints with it. The view measures nothing itself.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import se.synenia.media.reader.utils.ViewUtils;

/**
 * A row of dots, one a page, the current one in the selected colour.
 */
public class DotIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int defaultColor = 0xFF999999;
    private int selectedColor = 0xFF000000;
    private int numberOfDots;
    private int currentDot;

    public DotIndicator(Context context) {
        super(context);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setNumberOfDots(int count) {
        numberOfDots = count;
        invalidate();
    }

    public int getCurrentDot() {
        return currentDot;
    }

    public void setCurrentDot(int dot, boolean animate) {
        currentDot = dot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no dots there is nothing to centre, so drawing stops here.
        if (numberOfDots == 0) {
            return;
        }
        // Radius is 3 dp and centres are four radii apart, which leaves a gap of two radii between
        // dots.
        float radius = ViewUtils.dpToPx(3);
        float step = radius * 4;
        // Centres the row: at density 2, width 300 and 5 dots with step 24, the first centre is
        // (300 - 96) / 2 = 102.
        float start = (getWidth() - step * (numberOfDots - 1)) / 2f;
        for (int i = 0; i < numberOfDots; i++) {
            // A currentDot outside 0 to count minus 1 leaves every dot in the default colour.
            paint.setColor(i == currentDot ? selectedColor : defaultColor);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
