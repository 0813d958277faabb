package se.synenia.media.reader.activity.articlereader;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import se.synenia.media.reader.utils.AnimatedValue;

/**
 * Moves between the pager (at 0) and the single-article pager (at 1): the second fades and
 * slides in over the first. When it has slid back out to 0, the second pager is hidden.
 */
public class AnimateBetweenPagers extends AnimatedValue {
    private final ViewPager primary;
    private final ViewPager secondary;

    public AnimateBetweenPagers(ViewPager primary, ViewPager secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void onValueUpdated(float value) {
        secondary.setAlpha(value);
        secondary.setTranslationX((1 - value) * secondary.getWidth() / 4f);
        primary.setAlpha(1 - value / 2f);
        if (value == 0f && to == 0f) {
            secondary.setVisibility(View.GONE);
        }
    }
}
