package unnamed;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaybackRulesTest {
    @Test
    public void onlyNoneStoppedAndErrorAreInactive() {
        for (int state : new int[] {STATE_NONE, STATE_STOPPED, STATE_ERROR}) {
            assertFalse(PlaybackStateUtil.isActive(state));
            assertFalse(PlaybackStates.isActive(state));
        }
        for (int state : new int[] {STATE_PAUSED, STATE_PLAYING, STATE_BUFFERING, STATE_CONNECTING}) {
            assertTrue(PlaybackStateUtil.isActive(state));
        }
    }

    @Test
    public void aCombinedMaskMatchesAnyOfItsActions() {
        long pauseOrPlayPause = ACTION_PAUSE | ACTION_PLAY_PAUSE;
        assertTrue(PlaybackActions.has(ACTION_STOP | ACTION_PLAY_PAUSE, pauseOrPlayPause));
        assertFalse(PlaybackActions.has(ACTION_STOP | ACTION_PLAY, pauseOrPlayPause));
        assertTrue(FlagUtil.lacks(ACTION_PLAY_FROM_URI, ACTION_PAUSE));
        assertFalse(FlagUtil.lacks(ACTION_PLAY_FROM_URI | ACTION_PAUSE, ACTION_PAUSE));
    }

    @Test
    public void seekPositionsAreClampedToTheClip() {
        assertEquals(0, PositionUtil.clamp(-5_000, 60_000));
        assertEquals(60_000, PositionUtil.clamp(75_000, 60_000));
        assertEquals(30_000, PositionUtil.clamp(30_000, 60_000));
    }
}
