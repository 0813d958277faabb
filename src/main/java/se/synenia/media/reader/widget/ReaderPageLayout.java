/*
 * Builds one scrollable reader page for an article: its fragment views, then a bar with share and
 * replica buttons, then any "part" articles behind separators, plus a separate card list of
 * regular child articles. init stores the issue, article and reader, hooks a scroll listener and
 * builds the views; applyValues then pushes the reader settings into every fragment, card and
 * divider. The views are torn down when the page is detached and rebuilt on the next attach.
 * doLayout and makeLayoutRect stack the fragment container and the child article layout
 * vertically, and queryLayoutRect reuses them to locate a child without laying anything out.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.ReadingMode;
import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.activity.BaseFragmentActivity;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.dialog.ReaderSettingsDialog;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.model.ReaderSettingsValues;
import se.synenia.media.reader.model.articlereader.DocumentFragment;
import se.synenia.media.reader.model.articlereader.FragmentContainer;
import se.synenia.media.reader.model.articlereader.FragmentMediaContainer;
import se.synenia.media.reader.model.articlereader.Presentation;
import se.synenia.media.reader.model.articlereader.RecyclableFragment;
import se.synenia.media.reader.reader.Reader;
import se.synenia.media.reader.replica.ReplicaActivity;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.ArticleUtil;
import se.synenia.media.reader.utils.ColorUtils;
import se.synenia.media.reader.utils.DeviceUtils;
import se.synenia.media.reader.utils.IssueUtil;
import se.synenia.media.reader.utils.ViewUtils;

public class ReaderPageLayout extends LinearLayout implements Iterable<View> {

    private View bottomButtons = null;


    /**
     * Receives the inner scroll view's scrollY each time its view tree reports a scroll change.
     */
    public interface ReaderPageScrolled {
        void onPageScrolled(int scrollY);
    }

    private IssueIdentifier contextIssueIdentifier = null;
    private Issue issue = null;
    private Article article = null;
    private Reader reader = null;
    public boolean ttsEnabled = true;

    /**
     * True from a full build in populate until onDetachedFromWindow clears it; while it is true,
     * populate only restores recyclable fragments.
     */
    private boolean populated = false;

    public boolean isTtsEnabled() {
        return ttsEnabled;
    }
    /**
     * Scratch rect that makeLayoutRect fills and returns, so each call overwrites the bounds
     * handed out by the previous one.
     */
    private Rect rect = new Rect();

    /**
     * Cursor shared by doLayout and makeLayoutRect: childTop is where the next child starts, and
     * heightMod is extra height that only the next child consumes. The private constructor means
     * only the page creates one.
     */
    public class LayoutContext {
        public int childTop = 0;
        public int heightMod = 0;

        private LayoutContext() {}
    }

    private Context context;
    private LayoutContext layoutContext = new LayoutContext();
    private List<View> separatorViews = new ArrayList<>();
    /**
     * The page's scroll listener, taken off the window while the page is detached.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChanged;

    public ReaderPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Scrolls the inner text_scroll_view with the x position fixed at 0, not the page itself.
     */
    public void smoothScrollTo(final int y) {
        ScrollView sv = findViewById(R.id.text_scroll_view);
        sv.smoothScrollTo(0, y);
    }

    public ReaderPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Children must carry margin params because makeLayoutRect reads their margins. The default
     * fills the page in both directions.
     */
    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams param) {
        return param instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    public LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(this.context, attrs);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LinearLayout.LayoutParams(p);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Changes only the left and right margins. setLayoutParams, which requests a new layout, runs
     * only when a value actually differs.
     */
    private void updateMargins(View view, int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.leftMargin != margin || layoutParams.rightMargin != margin) {
            layoutParams.setMargins(margin, layoutParams.topMargin, margin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Splits the unused width evenly between the two sides. For example, a width of 1000 with a
     * line width of 0.8 gives (1000 * 0.2) / 2 = 100 px on each side. Before the first layout the
     * width is 0, so the margin is 0.
     */
    private int getTextViewMargin(ReaderSettingsValues values) {
        return (int)(getWidth() * (1f - values.getLineWidth())/2f);
    }

    private void addBottomButtons() {
        initializeBottomButtons();
        LinearLayout layout = findViewById(R.id.fragment_container);
        layout.addView(bottomButtons);
    }

    /**
     * Adds a 10dp-tall full-width strip with a 40dp bottom margin. It is remembered so that
     * applyValues can colour it.
     */
    private void addSeparatorView() {
        View separator = new View(context);
        int margin = ViewUtils.dpToPx(40);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewUtils.dpToPx(10));

        params.bottomMargin = margin;
        separator.setLayoutParams(params);
        separatorViews.add(separator);

        LinearLayout layout = findViewById(R.id.fragment_container);
        layout.addView(separator);
    }

    /**
     * Returns the number of fragments added, so callers can chain paragraph indices. For example,
     * a main article with 12 fragments makes the first part start at 12, and a 5-fragment part
     * moves the next start to 17.
     */
    private int addFragmentsToContainer(final Article article, boolean isMainArticle, int paragraphIndexOffset) {
        if (article == null) {
            return 0;
        }
        boolean isFirstSpread = true;
        DocumentFragment previousFragment = null;

        LinearLayout container = findViewById(R.id.fragment_container);

        List<DocumentFragment> fragments = ArticleUtil.INSTANCE.getFragments(article, issue);
        for (DocumentFragment fragment : fragments) {
            fragment.setParagraphIndex(fragment.getOriginalParagraphIndex() + paragraphIndexOffset);

            View view = fragment.getView(context);
            // A fragment view still left in a fragment_container from an earlier build is taken
            // out first, since a view can only have one parent.
            if ((view.getParent() != null) && ((View) view.getParent()).getId() == R.id.fragment_container) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);

            fragment.initTextViews(context, reader);

            int regularVerticalMargin = getResources().getDimensionPixelSize(R.dimen.default_paragraph_spacing);
            // Large spacing (10dp and 15dp) goes to bylines and to some headings. The first
            // fragment gets the regular spacing for both values when it is not a FragmentContainer
            // or is shown inline. Every other fragment gets 0 as the first value.
            if (shouldAddLargeSpacing(fragment, previousFragment, isFirstSpread)) {
                fragment.setParagraphSpacing(context, ViewUtils.dpToPx(10), ViewUtils.dpToPx(15));
            } else if (previousFragment == null && (!(fragment instanceof FragmentContainer)
                    || shouldDisplayFragmentInline(context, fragment))) {
                fragment.setParagraphSpacing(context, regularVerticalMargin, regularVerticalMargin);
            } else {
                fragment.setParagraphSpacing(context, 0, regularVerticalMargin);
            }

            // Stays true only while every fragment so far is a heading, so headings at the top
            // never get large spacing.
            isFirstSpread = !fragment.isHeading() && isFirstSpread;
            previousFragment = fragment;
        }

        return fragments.size();
    }


    /**
     * Needs populate to have run first, because bottomButtons is dereferenced in updateMargins.
     * Fragments of child articles are included, so part articles get the same settings and
     * margins.
     */
    public void applyValues(ReaderSettingsValues values) {

        int backgroundColor = values.getDisplayMode().getColor(DisplayMode.ColorType.backgroundColor, context);

        setBackgroundColor(backgroundColor);
        final boolean ttsEnabled = values.isTtsEnabled();

        int horizontalMargin = getTextViewMargin(values);

        for (DocumentFragment fragment : ArticleUtil.INSTANCE.getFragmentsWithChildArticles(article, issue)) {
            fragment.applyValues(context, values);
            if (!ttsEnabled) {
                fragment.clearSelection(context);
            }
            fragment.forEachMarginView(context, (index, view) -> updateMargins(view, horizontalMargin));
        }

        LinearLayout childContainer = findViewById(R.id.child_article_container);

        for(int i = 0; i < childContainer.getChildCount(); i++) {
            if(childContainer.getChildAt(i) instanceof ReaderChildArticleView) {
                ((ReaderChildArticleView) childContainer.getChildAt(i)).applyValues(values);
            }
        }

        updateMargins(bottomButtons, horizontalMargin);

        int foregroundColor = values.getDisplayMode().getColor(DisplayMode.ColorType.foregroundColor, getContext());
        // A single alpha-adjusted foreground colour is shared by the child article layout, the
        // divider and every separator, so they all match in each display mode.
        float correctAlpha = ColorUtils.calculateGammaCorrectAlpha(foregroundColor, backgroundColor, 0.06, 1.4);
        findViewById(R.id.child_article_layout).setBackgroundColor(ColorUtils.setAlpha(foregroundColor, correctAlpha));
        findViewById(R.id.divider).setBackgroundColor(ColorUtils.setAlpha(foregroundColor, correctAlpha));
        for(View v : separatorViews) {
            v.setBackgroundColor(ColorUtils.setAlpha(foregroundColor, correctAlpha));
        }

        updatePartArticlesText(values);
    }

    private void updatePartArticlesText(ReaderSettingsValues values) {
        TextView text = findViewById(R.id.part_articles);
        text.setTextColor(values.getDisplayMode().getColor(DisplayMode.ColorType.foregroundColor, getContext()));
        text.setTypeface(values.getTypeface(), Typeface.NORMAL);
    }


    /**
     * @param issueIdentifier The context issue identifier.
     */
    public void init(final IssueIdentifier issueIdentifier,
                     final Issue issue, final Article article,
                     final Reader reader, ReaderPageScrolled scrolled) {
        this.contextIssueIdentifier = issueIdentifier;
        this.issue = issue;
        this.article = article;
        this.reader = reader;

        // Building happens before applyValues, because applyValues needs the bottom buttons and
        // the fragment views to exist.
        addOnPageScrolled(scrolled);
        populate();

        applyValues(ReaderSettingsDialog.getValues(context));
    }

    /**
     * The listener is kept in onScrollChanged so that onDetachedFromWindow can move it between
     * observers.
     */
    private void addOnPageScrolled(ReaderPageScrolled pageScrolled) {
        ScrollView scrollView = findViewById(R.id.text_scroll_view);
        onScrollChanged = () -> notifyPageScrolled(scrollView, pageScrolled);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChanged);
    }

    public static void notifyPageScrolled(ScrollView scrollView, ReaderPageScrolled pageScrolled) {
        pageScrolled.onPageScrolled(scrollView.getScrollY());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // refreshOnAttach is handed to Dispatch.async.main instead of being called inside the
        // attach callback.
        Dispatch.async.main(() -> refreshOnAttach(ReaderPageLayout.this));
    }

    /**
     * Because detaching cleared populated, populate rebuilds both containers; then the settings,
     * which may have changed while the page was detached, are re-read and reach the new views.
     */
    public static void refreshOnAttach(ReaderPageLayout readerPageLayout) {
        // A page attached before init has no article, so it is not rebuilt; only the settings are
        // applied.
        if (readerPageLayout.article != null) {
            readerPageLayout.populate();
        }
        readerPageLayout.applyValues(ReaderSettingsDialog.getValues(readerPageLayout.context));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Fragments are recycled while their views are still in the containers. Both containers
        // are then emptied and populated is cleared, so the next populate does a full build.
        for (final RecyclableFragment fragment : getRecyclableFragments()) {
            fragment.recycle();
        }
        LinearLayout layout = findViewById(R.id.fragment_container);
        layout.removeAllViews();
        LinearLayout childLayout = findViewById(R.id.child_article_container);
        childLayout.removeAllViews();
        populated = false;
        // The scroll view has left the window already; the window's observer lets go of the
        // page, and the scroll view's own observer keeps the listener for the next attach.
        if (onScrollChanged != null) {
            getViewTreeObserver().removeOnScrollChangedListener(onScrollChanged);
            findViewById(R.id.text_scroll_view).getViewTreeObserver().addOnScrollChangedListener(onScrollChanged);
        }
    }


    /**
     * The first call after construction or detach builds both containers. A call while already
     * built only restores the recyclable fragments.
     */
    private void populate() {
        if (!populated) {
            populateFragmentContainer();
            populateChildArticleContainer();
            populated = true;
        } else {
            for (RecyclableFragment fragment : getRecyclableFragments()) {
                fragment.restore();
            }
        }
    }

    /**
     * Needs issue and article to be set. Only regular articles (see isRegularArticle) become
     * cards, and the whole card section is hidden when there are none.
     */
    private void populateChildArticleContainer() {
        List<Article> childArticles = issue.getChildArticles(article.getId(), ReaderPageLayout::isRegularArticle);
        if(childArticles.isEmpty()) {
            findViewById(R.id.child_article_layout).setVisibility(GONE);
        } else {
            findViewById(R.id.child_article_layout).setVisibility(VISIBLE);
            LayoutInflater factory = LayoutInflater.from(context);
            IssueIdentifier identifier = issue.getIdentifier();
            LinearLayout childArticleContainer = findViewById(R.id.child_article_container);
            childArticleContainer.removeAllViews();
            for (Article childArticle : childArticles) {
                ReaderChildArticleView component = (ReaderChildArticleView) factory.inflate(
                        R.layout.fragment_reader_childarticle_card,
                        childArticleContainer,
                        false);

                childArticleContainer.addView(component);
                component.init(identifier, issue, childArticle);
            }
            // When cards follow, the bottom buttons lose their padding.
            if(bottomButtons != null) {
                bottomButtons.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * The main article comes first. The bottom buttons are created once and added on every build.
     * Part articles are appended after them, starting their paragraph indices at the main
     * article's count.
     */
    private void populateFragmentContainer() {
        LinearLayout container = findViewById(R.id.fragment_container);
        container.removeAllViews();
        final int offset = addFragmentsToContainer(article, true, 0);
        if(bottomButtons == null) {
            addBottomButtons();
        } else {
            // The container was emptied on detach, so the kept buttons go back in after the
            // article's fragments.
            if (bottomButtons.getParent() != null) {
                ((ViewGroup) bottomButtons.getParent()).removeView(bottomButtons);
            }
            container.addView(bottomButtons);
        }
        addChildArticleFragmentsToContainer(offset);
    }

    /**
     * Separators are forgotten on every build, so applyValues only colours the ones currently
     * shown. Each part article gets a separator and then its fragments, with the paragraph offset
     * carried forward.
     */
    private void addChildArticleFragmentsToContainer(int offset) {
        separatorViews.clear();
        if(issue == null) {
            return;
        }
        if(article == null) {
            return;
        }

        for(Article childArticle : issue.getChildArticles(article.getId(),
                child -> "part".equals(child.getType()))) {
            addSeparatorView();
            offset += addFragmentsToContainer(childArticle, false, offset);
        }
    }

    /**
     * Never applies to the first fragment. Bylines always qualify. A heading qualifies only after
     * the first non-heading fragment and only when the previous fragment is neither a heading nor
     * a vignette: body then heading gives true, heading then heading gives false.
     */
    private boolean shouldAddLargeSpacing(DocumentFragment fragment, DocumentFragment previous, boolean isFirstSpread) {
        if (previous == null) {
            return false;
        }
        if (fragment.isByline()) {
            return true;
        } else if (fragment.isHeading()) {
            if (isFirstSpread) {
                return false;
            } else {
                return !previous.isHeading() && !previous.isVignette();
            }
        }
        return false;
    }

    /**
     * Collects from the main article and its child articles. The list is empty when there is no
     * article.
     */
    private List<RecyclableFragment> getRecyclableFragments() {
        ArrayList<RecyclableFragment> recyclableFragments = new ArrayList<>();
        if(article != null) {
            List<DocumentFragment> fragments = ArticleUtil.INSTANCE.getFragmentsWithChildArticles(article, issue);
            for (DocumentFragment fragment : fragments) {
                if (fragment instanceof RecyclableFragment) {
                    recyclableFragments.add((RecyclableFragment) fragment);
                }
            }
        }
        return recyclableFragments;
    }

    /**
     * True only on screens that are not small and only for media containers whose presentation is
     * INLINE.
     */
    private boolean shouldDisplayFragmentInline(Context context, DocumentFragment fragment) {
        boolean fullscreenAllowed = !DeviceUtils.deviceHasSmallScreen(context);
        return fullscreenAllowed && isInlineMediaContainer(fragment);
    }

    private boolean isInlineMediaContainer(DocumentFragment fragment) {
        return fragment instanceof FragmentMediaContainer &&
                ((FragmentMediaContainer) fragment).getPresentation() == Presentation.INLINE;
    }


    /**
     * Excludes "teaser" and "part" types and short articles. For example, a "part" child is laid
     * out inline by addChildArticleFragmentsToContainer instead of as a card.
     */
    public static boolean isRegularArticle(Article article) {
        return !"teaser".equals(article.getType()) &&
               !"part".equals(article.getType()) &&
               !article.isShortArticle();
    }

    @Override
    public Iterator<View> iterator() {
        return new ChildIterator(this);
    }

    /**
     * Every event is also fed to this layout's own onTouchEvent. Returning false means the layout
     * never takes the gesture from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        onTouchEvent(event);
        return false;
    }

    /**
     * Runs the layout maths with a callback that only records the fragment container's bounds,
     * then shifts the child's bounds by them. For example, a container at (0, 40) and a child at
     * (16, 200, 300, 260) give (16, 240, 300, 300).
     */
    public Rect queryLayoutRect(View child, int heightMod) {
        Rect rect = new Rect();
        doLayout((v, l, t, r, b) -> setFragmentContainerRect(rect, v, l, t, r, b),
                heightMod, getLeft(), getTop(), getRight(), getBottom());

        return new Rect(rect.left + child.getLeft(),
                        rect.top + child.getTop(),
                        rect.left + child.getRight(),
                        rect.top + child.getBottom());
    }

    /**
     * Resets the shared cursor, then places fragment_container followed by child_article_layout
     * from the top padding. heightMod goes to the first visible one. The callback gets plain ints
     * because the shared rect is overwritten by the second makeLayoutRect.
     */
    private void doLayout(ChildLayoutCallback callback, int heightMod, int l, int t, int r, int b) {

        int leftPos = getPaddingLeft();
        int childTop = getPaddingTop();
        int right = r - l - getPaddingRight();

        layoutContext.childTop = childTop;
        layoutContext.heightMod = heightMod;

        View fragmentContainer = findViewById(R.id.fragment_container);

        Rect rect = makeLayoutRect(fragmentContainer, layoutContext, leftPos, right);
        if (rect != null) {
            callback.doLayout(findViewById(R.id.fragment_container), rect.left, rect.top, rect.right, rect.bottom);
        }
        rect = makeLayoutRect(findViewById(R.id.child_article_layout), layoutContext, leftPos, right);
        if (rect != null) {
            callback.doLayout(findViewById(R.id.child_article_layout), rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Computes the bounds of a child below the previous one and advances the layout context.
     * Returns the shared rect, or null when the child is gone.
     */
    private Rect makeLayoutRect(View child, LayoutContext layoutContext, int left, int right) {
        // A gone child takes no space, but its heightMod still moves the next child's top.
        if (child.getVisibility() == GONE) {
            layoutContext.childTop += layoutContext.heightMod;
            layoutContext.heightMod = 0;
            return null;
        }
        int measuredWidth = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();
        int top = layoutContext.childTop;
        int height = measuredHeight + layoutContext.heightMod;
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // The left, top and right margins move the edges inward, and the bottom margin shrinks the
        // height instead of adding space below.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            left += params.leftMargin;
            top += params.topMargin;
            right -= params.rightMargin;
            height -= params.bottomMargin;
        }
        // When a negative heightMod outweighs the height, the child collapses to zero height and
        // moves up by the deficit. For example, top 20, height 100 and heightMod -150 give top -30
        // and bottom -30.
        if (height < 0) {
            top += height;
            height = 0;
        }
        int bottom = height + top;
        // The width is clamped to the right edge. For example, left 16 with a measured width of
        // 2000 and a right edge of 1064 gives a right side of 1064.
        int childRight = Math.min(measuredWidth + left, right);
        rect.set(left, top, childRight, bottom);
        layoutContext.childTop = bottom;
        layoutContext.heightMod = 0;
        return rect;
    }

    private void setFragmentContainerRect(Rect rect, View child, int l, int t, int r, int b) {
        if(child == findViewById(R.id.fragment_container)) {
            rect.set(l, t, r, b);
        }
    }

    /**
     * The context must be an ArticleReaderActivity, or the cast fails.
     */
    private boolean isSharingAllowed() {
        return ((ArticleReaderActivity)context).isSharingAllowed();
    }

    private void initializeBottomButtons() {
        Typeface latoFont = Font.LATO.getTypeface(context, FontWeight.REGULAR);

        // Inflated without a parent, so the layout params come from the container it is added to.
        bottomButtons = LayoutInflater.from(context).
                inflate(R.layout.reader_article_bottom_buttons, null);

        final Button shareButton = bottomButtons.findViewById(R.id.share_button);
        shareButton.setTypeface(latoFont);
        shareButton.setOnClickListener((view) -> onShareButtonClick(ReaderPageLayout.this, view));
        final boolean sharingAllowed = isSharingAllowed();
        if(!sharingAllowed) {
            shareButton.setVisibility(View.GONE);
        }
        final Button replicaButton = bottomButtons.findViewById(R.id.replica_button);
        replicaButton.setTypeface(latoFont);
        // The spread index is looked up when the button is clicked, from the page's current issue
        // and article.
        replicaButton.setOnClickListener(view -> {
                int spreadIndex = issue.getReplicaSpreadIndexByArticleId(article.getId());
                ReplicaActivity.startActivity((BaseFragmentActivity) context,
                        contextIssueIdentifier, issue.getIdentifier(), spreadIndex);
            });
        boolean replicaHidden = true;
        // The replica button is shown only when the issue has a replica and is not already read in
        // REPLICA mode.
        if(IssueUtil.INSTANCE.getReadingMode(issue) != ReadingMode.REPLICA &&
                issue.hasReplica()) {
            replicaHidden = false;
        }
        if(replicaHidden) {
            replicaButton.setVisibility(View.GONE);
        }
        // The whole bar is hidden only when sharing is not allowed and the replica button is
        // hidden too.
        bottomButtons.setVisibility(isSharingAllowed() || !replicaHidden ? View.VISIBLE : View.GONE);
    }

    public static void onShareButtonClick(final ReaderPageLayout readerPageLayout, final View view) {
        readerPageLayout.shareArticle();
    }

    private void shareArticle() {
        ((ArticleReaderActivity)context).shareArticle(article);
    }

    /**
     * Gives static callers access to the private updateMargins for a given page.
     */
    public static void applyViewMargin(final ReaderPageLayout readerPageLayout, int margin, int viewIndex, final View view) {
        readerPageLayout.updateMargins(view, margin);
    }
}
