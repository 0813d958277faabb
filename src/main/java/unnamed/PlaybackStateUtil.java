package unnamed;

import android.support.v4.media.session.PlaybackStateCompat;

public final class PlaybackStateUtil {
    private PlaybackStateUtil() {
    }

    /**
     * False only for NONE, STOPPED and ERROR. PAUSED counts as active, so a paused session still
     * offers resume.
     */
    public static boolean isActive(int state) {
        return state != PlaybackStateCompat.STATE_NONE
                && state != PlaybackStateCompat.STATE_STOPPED
                && state != PlaybackStateCompat.STATE_ERROR;
    }
}
