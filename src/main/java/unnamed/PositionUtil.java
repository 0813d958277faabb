package unnamed;

public final class PositionUtil {
    private PositionUtil() {
    }

    /** Limits {@code value} to [0, max]; a negative max gives 0. */
    public static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
