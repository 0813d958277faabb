/*
 * Builds the ordered list of pages for a ViewPager2 start screen and creates each page's fragment
 * on demand. The constructor fills one shared list of id-plus-factory entries. Each factory builds
 * a fragment and attaches the same scroll listener, so every page reports its scroll offset to one
 * callback. The pager asks getItemCount and createFragment by position. getPositionFromId turns a
 * fixed page id back into the position it ended up at, which depends on which optional pages were
 * added.
 */
package se.synenia.media.reader.screens.startpage.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import se.synenia.domain.model.CustomTab;
import se.synenia.media.reader.fragment.WebFragment;
import se.synenia.media.reader.screens.archive.ArchiveFragment;
import se.synenia.media.reader.screens.mycontent.MyContentFragment;
import se.synenia.media.reader.screens.settings.SettingsFragment;
import se.synenia.media.reader.screens.startpage.StartPageFragment;
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment;
import se.synenia.media.reader.utils.CustomTabUtil;

import unnamed.Logger;

public class StartPageAdapter extends FragmentStateAdapter {

    /**
     * These ids are matched against TabPageItem.id in getPositionFromId and are not positions; for
     * example, ID_ARCHIVE is 2 but sits at position 1 when the titles overview page is absent.
     */
    public static final long ID_START_PAGE = 1;
    public static final long ID_ARCHIVE = 2;
    public static final long ID_MY_CONTENT = 3;
    public static final long ID_CUSTOM = 4;
    public static final long ID_SETTINGS = 5;
    public static final long ID_TITLES_OVERVIEW = 6;
    private static final String TAG = "StartPageAdapter";
    /**
     * Filled once in the constructor, and its order is the page order. With the bottom bar hidden:
     * start 0, titles overview 1, archive 2, my content 3, settings 4. With it shown and a custom
     * tab: start 0, archive 1, my content 2, custom 3, settings 4.
     */
    private final List<TabPageItem> items;

    public StartPageAdapter(FragmentActivity fragmentActivity,
                            CustomTab customTab,
                            boolean hiddenBottomBar,
                            OnStarPageFragmentContentScrolled onFragmentContentScrolled) {
        super(fragmentActivity);
        items = new ArrayList<>();
        items.add(new TabPageItem(ID_START_PAGE, () -> {
            StartPageFragment fragment = StartPageFragment.newInstance();
            fragment.setOnContentScrolledListener(onFragmentContentScrolled);
            return fragment;
        }));

        // The titles overview page exists only when the bottom bar is hidden. This shifts archive
        // and every later page one position to the right.
        if (hiddenBottomBar) {
            items.add(new TabPageItem(ID_TITLES_OVERVIEW, () -> {
                TitlesOverviewFragment fragment = TitlesOverviewFragment.Companion.newInstance();
                fragment.setOnContentScrolledListener(onFragmentContentScrolled);
                return fragment;
            }));
        }

        items.add(new TabPageItem(ID_ARCHIVE, () -> {
            ArchiveFragment fragment = ArchiveFragment.newInstance();
            fragment.setOnContentScrolledListener(onFragmentContentScrolled);
            return fragment;
        }));
        items.add(new TabPageItem(ID_MY_CONTENT, () -> {
            MyContentFragment fragment = new MyContentFragment();
            fragment.setOnContentScrolledListener(onFragmentContentScrolled);
            return fragment;
        }));
        // The custom web page needs both a visible bottom bar and a non-null customTab. It is
        // never present together with the titles overview page.
        if (!hiddenBottomBar && customTab != null) {
            items.add(new TabPageItem(ID_CUSTOM, () -> {
                // The URL is resolved each time the pager creates this page, not when the adapter
                // is built. One that does not resolve leaves the page empty.
                WebFragment webFragment = WebFragment.newInstance(customTab.getExtraHttpHeaders(),
                                                                  Objects.toString(getCustomTabUrl(customTab, fragmentActivity), ""));
                webFragment.setOnContentScrolledListener(onFragmentContentScrolled);
                return webFragment;
            }));
        }
        items.add(new TabPageItem(ID_SETTINGS, () -> {
            SettingsFragment fragment = new SettingsFragment();
            fragment.setOnContentScrolledListener(onFragmentContentScrolled);
            return fragment;
        }));
    }

    @Override
    public Fragment createFragment(int position) {
        // A position outside the list gets a plain start page fragment that has no scroll listener
        // attached.
        if (position < 0 || position >= items.size()) {
            return StartPageFragment.newInstance();
        }

        // The factory runs on every call, so each call builds a new fragment instance.
        return items.get(position).fragmentCreator.create();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public URL getCustomTabUrl(CustomTab customTab, Context context) {
        try {
            return CustomTabUtil.INSTANCE.getUrl(customTab, context);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    /**
     * Linear search over at most six entries. An id that is not in the list, such as ID_CUSTOM
     * when no custom tab was added, returns 0, the start page.
     */
    public int getPositionFromId(long id) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Blocking descendant focusability keeps every view inside the page from taking focus. If
        // itemView is not a ViewGroup, the cast failure is caught and only printed.
        holder.itemView.setFocusable(false);
        try {
            ((ViewGroup) holder.itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnStarPageFragmentContentScrolled {
        void onScrolled(int yOffset);
    }

    /**
     * Pairs a page id with the factory that builds its fragment. Both fields are final.
     */
    public static class TabPageItem {
        public final long id;
        public final FragmentFactory fragmentCreator;

        public TabPageItem(long id, FragmentFactory fragmentCreator) {
            this.id = id;
            this.fragmentCreator = fragmentCreator;
        }
    }
}
