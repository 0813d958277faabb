/*
 * Index arguments are mapped to delegate positions through IndexUtils.reversedIndex, except in
 * add, which does its own mapping.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

// Mutable view of a list in reverse order; changes go through to the delegate.
public final class ReversedListView<T> extends AbstractList<T> implements ListMarker {
    @NotNull
    public final List<T> delegate;

    public ReversedListView(@NotNull List<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int size() {
        return this.delegate.size();
    }

    @Override
    public final T get(int i) {
        return this.delegate.get(IndexUtils.reversedIndex(this, i));
    }

    @Override
    public final void add(int i, T element) {
        List<T> list = this.delegate;
        // IntRange is inclusive, so i may equal size(), which inserts at the front of the delegate
        // and the end of the view.
        IntRange intRange = new IntRange(0, size());
        if (!intRange.contains(i)) {
            throw new IndexOutOfBoundsException("Position index " + i + " must be in range [" + intRange + "].");
        }
        // For a delegate [a, b, c], add(0, x) calls delegate.add(3, x), giving [a, b, c, x], so x
        // becomes the first element of the view.
        list.add(size() - i, element);
    }

    @Override
    public final T remove(int i) {
        return this.delegate.remove(IndexUtils.reversedIndex(this, i));
    }

    @Override
    public final T set(int i, T element) {
        return this.delegate.set(IndexUtils.reversedIndex(this, i), element);
    }

    @Override
    public final void clear() {
        this.delegate.clear();
    }
}
