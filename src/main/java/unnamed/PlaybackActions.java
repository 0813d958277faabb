package unnamed;

public final class PlaybackActions {
    private PlaybackActions() {
    }

    /** True when any of the bits of {@code mask} is set in {@code actions}. */
    public static boolean has(long actions, long mask) {
        return (actions & mask) != 0;
    }
}
