package unnamed;

import kotlin.jvm.internal.Intrinsics;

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
    public final <T> T invoke(@Nullable T first, @Nullable T second) {
        // For example, ("a","a") gives "a", ("a",null) and (null,"a") give "a", ("a","b") gives
        // null, and two nulls give null.
        if (first != null && second != null && !Intrinsics.areEqual(first, second)) {
            first = null;
        } else if (first == null) {
            first = second;
        }
        return first;
    }

}
