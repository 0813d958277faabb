package unnamed;

public final class PlaybackStates {
    private PlaybackStates() {
    }

    /** The same rule as {@link PlaybackStateUtil#isActive(int)}. */
    public static boolean isActive(int state) {
        return PlaybackStateUtil.isActive(state);
    }
}
