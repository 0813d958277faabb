/*
 * Subscribes to the show_transfer_favorites boolean through RxPreferences over the app's shared
 * preferences. The stream is expected to give the stored value first, false by default, then one
 * value per write made through Preferences.setShowTransferFavorites.
 */
package se.synenia.media.reader.utils.rxpreferences;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import se.synenia.media.reader.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class RxPreferencesTest {
    @Test
    public void aPreferenceStreamGivesTheValueThenEachChange() {
        List<Boolean> values = new RxPreferences(Preferences.getPreferences())
                .getBoolean("show_transfer_favorites", false).asObservable().test().values();
        Preferences.setShowTransferFavorites(true);
        Preferences.setShowTransferFavorites(false);
        assertEquals(Arrays.asList(false, true, false), values);
    }
}
