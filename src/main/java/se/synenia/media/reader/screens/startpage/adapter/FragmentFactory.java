package se.synenia.media.reader.screens.startpage.adapter;

import androidx.fragment.app.Fragment;

/**
 * Makes a tab's fragment each time the pager needs it.
 */
public interface FragmentFactory {
    Fragment create();
}
