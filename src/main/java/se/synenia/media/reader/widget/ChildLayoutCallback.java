/*
 * Receives a child view and the four edges to place it at.
 */
package se.synenia.media.reader.widget;

import android.view.View;

public interface ChildLayoutCallback {
    void doLayout(View child, int left, int top, int right, int bottom);
}
