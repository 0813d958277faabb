/*
 * Iterates over a ViewGroup's children by index. getChildCount is read on every hasNext call, so
 * adding or removing children during iteration changes what comes next.
 */
package se.synenia.media.reader.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The children of a view group, in order.
 */
public class ChildIterator implements Iterator<View> {
    private final ViewGroup parent;
    private int next;

    public ChildIterator(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public boolean hasNext() {
        return next < parent.getChildCount();
    }

    @Override
    public View next() {
        // Past the last child it throws NoSuchElementException, as the Iterator contract requires.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return parent.getChildAt(next++);
    }
}
