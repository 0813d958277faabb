package unnamed;

public final class FlagUtil {
    private FlagUtil() {
    }

    /** True when none of the bits of {@code flag} are set in {@code actions}. */
    public static boolean lacks(long actions, long flag) {
        return (actions & flag) == 0;
    }
}
