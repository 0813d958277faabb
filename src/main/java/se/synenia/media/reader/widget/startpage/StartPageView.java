/*
 * Builds the start page's list of issue entries, filtered by the user's titles, inside a scroll
 * view with a refresh indicator. init rebuilds the list only when the checksums differ from those
 * already shown. It keeps the entries list and the entry views in content_layout in step, and
 * clearEntries resets both together with the checksums. Each entry view carries its IssueInfo as
 * its tag. The Remove button and the cover are bound from that tag when the view is built, and
 * again on window focus or a thumbnail reload. The scroll position travels through the saved-state
 * Bundle under one key.
 */
package se.synenia.media.reader.widget.startpage;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.StartPageData;
import se.synenia.domain.model.Title;
import se.synenia.media.reader.Config;
import se.synenia.media.reader.R;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.event.StartPageAskRemoveIssueEvent;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.titlemanager.TitleManagerKt;
import se.synenia.media.reader.utils.StorageUtils;

/**
 * The Start tab's page (root of fragment_start_page): one entry per latest issue of the start page
 * in content_layout. Tapping an entry opens its issue; a downloaded issue's entry also offers
 * Remove, which asks through a StartPageAskRemoveIssueEvent.
 */
public class StartPageView extends FrameLayout {
    /**
     * The Bundle key used both to save and to restore the scroll offset.
     */
    private static final String STATE_SCROLL_Y = "start_page_scroll_y";

    /**
     * Matches the entry views in contentLayout one to one and in the same order; getEntries
     * returns this list itself.
     */
    private final List<IssueInfo> entries = new ArrayList<>();
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private View refreshIndicator;
    /**
     * Checksums of the page now shown; they are null after clearEntries, so the next init always
     * rebuilds.
     */
    private String checksum;
    private String titlesChecksum;

    public StartPageView(Context context) {
        super(context);
    }

    public StartPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up once after inflation, and the other methods use them
        // without null checks, so the layout must contain these ids.
        contentLayout = findViewById(R.id.content_layout);
        scrollView = findViewById(R.id.scroll_view);
        refreshIndicator = findViewById(R.id.start_page_refresh);
    }

    /**
     * Shows the start page's issues of the user's titles (of every title while the user has none).
     * The page already shown (same checksums) is not built again.
     */
    public void init(String checksum, String titlesChecksum, StartPageData data, Bundle savedInstanceState) {
        // The refresh indicator is hidden even when the page is unchanged and nothing is rebuilt.
        viewRefreshed();
        // An empty list is always rebuilt, even when the checksums match. titlesChecksum may be
        // null, hence Objects.equals, but checksum must not be.
        if (!entries.isEmpty() && checksum.equals(this.checksum) && Objects.equals(titlesChecksum, this.titlesChecksum)) {
            return;
        }
        clearEntries();
        this.checksum = checksum;
        this.titlesChecksum = titlesChecksum;
        // Example: user titles {3} keep only the issues of title 3, while an empty set keeps every
        // issue.
        Set<Integer> titles = TitleManagerKt.userTitleIds();
        for (IssueInfo info : data.issues) {
            if (titles.isEmpty() || titles.contains(info.getTitleId())) {
                entries.add(info);
                contentLayout.addView(createEntryView(info));
            }
        }
        if (savedInstanceState != null) {
            // A Bundle without the key gives 0, the top of the page.
            int scrollY = savedInstanceState.getInt(STATE_SCROLL_Y);
            // Posted so the scroll runs after the new entries are laid out; ScrollView clamps
            // scrollTo to the content height it has at that moment.
            scrollView.post(() -> scrollView.scrollTo(0, scrollY));
        }
    }

    private View createEntryView(IssueInfo info) {
        // Inflated with contentLayout as parent only for its layout params and not attached; init
        // adds it afterwards.
        View entry = LayoutInflater.from(getContext()).inflate(R.layout.start_page_entry, contentLayout, false);
        // A title missing from the cache shows an empty name instead of failing.
        Title title = TitleCache.getTitle(info.getTitleId());
        ((TextView) entry.findViewById(R.id.entry_title)).setText(title != null ? title.getName() : "");
        ((TextView) entry.findViewById(R.id.entry_issue)).setText(info.getName());
        entry.setOnClickListener(v -> IssueDownloadService.forIssue(info.getIdentifier()).open());
        entry.findViewById(R.id.entry_remove).setOnClickListener(v ->
                EventBus.getDefault().post(new StartPageAskRemoveIssueEvent(IssueInfoCache.get(info.getIdentifier()))));
        // The tag must be set before binding, because bindDownloadedState and loadCover read the
        // IssueInfo from it.
        entry.setTag(info);
        bindDownloadedState(entry);
        loadCover(entry);
        return entry;
    }

    private static boolean isDownloaded(IssueInfo info) {
        IssueInfo stored = IssueInfoCache.get(info.getIdentifier());
        // Only the cached copy's offline flag counts, so an issue missing from the cache is
        // treated as not downloaded.
        return stored != null && stored.isAvailableOffline();
    }

    private static void bindDownloadedState(View entry) {
        entry.findViewById(R.id.entry_remove)
                .setVisibility(isDownloaded((IssueInfo) entry.getTag()) ? View.VISIBLE : View.GONE);
    }

    /**
     * The cover from the downloaded issue when it is on the device, else from the server.
     */
    private void loadCover(View entry) {
        IssueInfo info = (IssueInfo) entry.getTag();
        ImageView cover = entry.findViewById(R.id.entry_cover);
        // With no cover id the placeholder is shown and Glide is not used.
        if (info.getCover() == null) {
            cover.setImageResource(R.drawable.ic_image_placeholder);
            return;
        }
        // Example: cover "c1" of title 7, issue "abc", is looked for at
        // files/issues/7/abc/media/c1; when that file is absent, the URL is Config.baseUrl
        // followed by media/c1.
        File stored = StorageUtils.getMediaFile(info.getIdentifier(), info.getCover());
        Glide.with(getContext())
                .load(stored.isFile() ? stored : Config.baseUrl + "media/" + info.getCover())
                .placeholder(R.drawable.ic_image_placeholder)
                .into(cover);
    }

    /**
     * A removed or newly downloaded issue changes its entry's Remove button when the screen gets
     * the focus back (the confirm dialog or the reader has closed).
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                bindDownloadedState(contentLayout.getChildAt(i));
            }
        }
    }

    public Collection<IssueInfo> getEntries() {
        return entries;
    }

    public void clearEntries() {
        entries.clear();
        // Views and entries are cleared together to keep them in step.
        contentLayout.removeAllViews();
        checksum = null;
        titlesChecksum = null;
    }

    public void showRefresh() {
        refreshIndicator.setVisibility(View.VISIBLE);
    }

    public void viewRefreshed() {
        refreshIndicator.setVisibility(View.GONE);
    }

    public void reloadThumbnailsIfNeeded() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            // Reloads every cover, so issues downloaded since the last load now use the file on
            // the device.
            loadCover(contentLayout.getChildAt(i));
        }
    }

    /**
     * The start page's media are now on the device: the covers are loaded again.
     */
    public void setDownloadedstartpageMedia() {
        reloadThumbnailsIfNeeded();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the vertical offset is saved; init restores it after the entries are rebuilt.
        outState.putInt(STATE_SCROLL_Y, scrollView.getScrollY());
    }

    public void onDetach() {
        viewRefreshed();
    }

    public void destroy() {
        clearEntries();
    }
}
