/*
 * Fragment that stores a theme resource id, a date selector and calendar constraints in a Bundle.
 * onCreate reads them from the saved state, or from the fragment arguments on first creation, and
 * onSaveInstanceState writes them back under the same three keys. onCreateView then builds its
 * view from the date selector.
 */
package unnamed;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MaterialCalendarFragment<S> extends PickerFragment<S> {
    public int themeResId;
    public DateSelector<S> dateSelector;
    public com.google.android.material.datepicker.CalendarConstraints calendarConstraints;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so the arguments must carry the three keys. A
        // missing theme id reads as 0.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        themeResId = savedInstanceState.getInt("THEME_RES_ID_KEY");
        dateSelector = (DateSelector<S>) savedInstanceState.getParcelable("DATE_SELECTOR_KEY");
        calendarConstraints = (com.google.android.material.datepicker.CalendarConstraints)
                savedInstanceState.getParcelable("CALENDAR_CONSTRAINTS_KEY");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        layoutInflater.cloneInContext(
                new ContextThemeWrapper(getContext(), themeResId));
        return dateSelector.createView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads, or the values are lost when the fragment
        // is recreated.
        outState.putInt("THEME_RES_ID_KEY", themeResId);
        outState.putParcelable("DATE_SELECTOR_KEY", dateSelector);
        outState.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
    }
}
