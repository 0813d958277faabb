package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * Returns the non-null value if only one is given, the first value if both are equal, and null if they differ.
 */
public final class NullIfNotEqual
extends Lambda
implements Function2 {
    public static final NullIfNotEqual INSTANCE = new NullIfNotEqual();

    public NullIfNotEqual() {
        super(2);
    }

    @Override
    @Nullable
    public final <T> T invoke(@Nullable T t, @Nullable T t2) {
        // For example, ("a","a") gives "a", ("a",null) and (null,"a") give "a", ("a","b") gives
        // null, and two nulls give null.
        if (t != null && t2 != null && !Objects2.areEqual(t, t2)) {
            t = null;
        } else if (t == null) {
            t = t2;
        }
        return t;
    }

}
