/*
 * Shows UserTitlePickerDialog over a plain FragmentActivity after TitleCache.refresh, with the
 * StubServerRule server behind it. It checks which titles are offered, that a click stores the
 * pick and dismisses the dialog, and that reopening the dialog checks the stored pick.
 */
package se.synenia.media.reader.screens.usertitlepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.titlemanager.model.UserTitleSelection;

@RunWith(RobolectricTestRunner.class)
public class UserTitlePickerDialogTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private static ListView show(FragmentActivity activity) {
        UserTitlePickerDialog picker = new UserTitlePickerDialog();
        picker.show(activity.getSupportFragmentManager(), "user_title");
        // DialogFragment.show commits its transaction later, so the main looper is idled before
        // getDialog() can return the shown AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) picker.getDialog()).getListView();
    }

    @Test
    public void theMainTitlesAreListedAndThePickSticks() {
        TitleCache.refresh();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView titles = show(activity);

        // Two entries are expected here, fewer than the three titles the overview test lists.
        assertEquals(2, titles.getAdapter().getCount());
        assertEquals("The Morning Post", titles.getAdapter().getItem(0));
        assertEquals("Evening Herald", titles.getAdapter().getItem(1));
        // Clicking position 1 is expected to store Selected(2) and dismiss the picker, so after
        // idling no fragment with the tag remains.
        titles.performItemClick(titles.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new UserTitleSelection.Selected(2), TitleManagerImpl.getInstance().getUserTitle());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("user_title") != null);
        // A newly shown picker must check position 1, taken from the stored selection.
        assertEquals(1, show(activity).getCheckedItemPosition());
    }
}
