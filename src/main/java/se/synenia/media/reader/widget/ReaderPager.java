/*
 * Holds reader pages horizontally with two changes to ViewPager. A nested ViewPager counts as
 * scrollable only when its adapter has more than one page, so swipes on a single-page inner pager
 * move this pager instead. After the normal layout, every child is stretched to the pager's full
 * height from the top.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ReaderPager extends ViewPager {
    private static final String TAG = ReaderPager.class.getSimpleName();

    public ReaderPager(Context context) {
        this(context, null);
    }

    public ReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // The direction dx is ignored. An inner pager with two or more pages claims any horizontal
        // drag, and one with no adapter or a single page never does.
        if (view != this && view instanceof ViewPager) {
            PagerAdapter adapter = ((ViewPager) view).getAdapter();
            return adapter != null && adapter.getCount() > 1;
        }
        return super.canScroll(view, checkV, dx, x, y);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int top, int r, int b) {
        super.onLayout(changed, l, top, r, b);
        // Each child keeps its horizontal position but spans 0 to the pager's height. For example,
        // a pager laid out from 100 to 900 gives every child 0 to 800.
        int childHeight = b - top;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = this.getChildAt(i);
            child.layout(child.getLeft(), /*top*/0, child.getRight(), childHeight);
        }
    }
}
