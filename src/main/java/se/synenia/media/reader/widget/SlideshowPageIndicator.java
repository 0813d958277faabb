/*
 * Shows a "current/total" label for a slideshow inside a fixed 50 by 30 dp box with centred text.
 * Each setter stores its count and rewrites the label at once. setDisplayMode swaps the colours,
 * tinting the background with the foreground colour and the text with the background colour.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.synenia.media.reader.R;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.utils.ViewUtils;

import androidx.core.graphics.drawable.DrawableCompat;

public class SlideshowPageIndicator extends LinearLayout {

    /**
     * Both counts start at 1, but the label stays empty until a setter runs, because the
     * constructor never calls updateLabel.
     */
    private int totalItemCount = 1;
    private int currentItem = 1;

    private View view;

    public SlideshowPageIndicator(Context context) {
        super(context);

        view = createView(context);
        TextView label = view.findViewById(R.id.image_slideshow_indicator_label);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        addView(view);
    }

    /**
     * For example, item 3 of 12 shows "3/12". The digits are formatted with the default locale.
     */
    public void updateLabel() {
        TextView label = view.findViewById(R.id.image_slideshow_indicator_label);
        label.setText(String.format("%d/%d", this.currentItem, this.totalItemCount));
    }

    public void setDisplayMode(Context context, DisplayMode displayMode) {
        Drawable backgroundDrawable = context.getResources().
                getDrawable(R.drawable.slideshow_indicator_background);

        // mutate keeps the tint from reaching other users of the same drawable resource.
        backgroundDrawable = backgroundDrawable.mutate();
        DrawableCompat.setTint(backgroundDrawable, displayMode.getColor(DisplayMode.ColorType.foregroundColor, context));
        TextView label = view.findViewById(R.id.image_slideshow_indicator_label);
        label.setBackgroundDrawable(backgroundDrawable);
        label.setTextColor(displayMode.getColor(DisplayMode.ColorType.backgroundColor, context));
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        updateLabel();
    }

    public void setTotalItemCount(int count) {
        totalItemCount = count;
        updateLabel();
    }

    private View createView(Context context) {
        LinearLayout container = new LinearLayout(context);

        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                    ViewUtils.dpToPx(50),
                    ViewUtils.dpToPx(30)
        );
        container.setLayoutParams(containerLayoutParams);
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        textView.setLayoutParams(textViewLayoutParams);
        // The id lets the constructor, updateLabel and setDisplayMode find the label again inside
        // the container.
        textView.setId(R.id.image_slideshow_indicator_label);
        textView.setTypeface(Font.LATO.getTypeface(context, FontWeight.REGULAR));
        textView.setGravity(Gravity.CENTER);
        // This untinted background stays until setDisplayMode replaces it.
        textView.setBackgroundResource(R.drawable.slideshow_indicator_background);

        container.addView(textView);

        return container;
    }
}
