/*
 * Shows a downloaded issue's replica pages, one spread per ViewPager page. startActivity packs the
 * issue identifiers and a spread index into the extras, and onCreate hands them to setState. If no
 * issue results, the activity finishes. SpreadAdapter builds each spread as a horizontal row of
 * equal-width images, read from the issue's media files or replaced by a placeholder. Each spread
 * that is shown is reported to Analytics through its first page, both at start and on every page
 * change.
 */
package se.synenia.media.reader.replica;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.List;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.ReplicaPage;
import se.synenia.domain.model.ReplicaSpread;
import se.synenia.media.reader.activity.BaseFragmentActivity;
import se.synenia.media.reader.activity.IssueContainer;
import se.synenia.media.reader.activity.TemplateReadingModeActivity;
import se.synenia.media.reader.base.R;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.utils.StorageUtils;

/**
 * The issue's printed pages, a spread at a time.
 */
public class ReplicaActivity extends TemplateReadingModeActivity {
    /**
     * Extra holding the spread index to open; when it is missing, onCreate uses 0.
     */
    private static final String EXTRA_SPREAD_INDEX = "spread_index";

    public static void startActivity(BaseFragmentActivity activity, IssueIdentifier contextIssue, IssueIdentifier issue, int spreadIndex) {
        Bundle extras = new Bundle();
        IssueContainer.putExtras(extras, issue, contextIssue);
        extras.putInt(EXTRA_SPREAD_INDEX, spreadIndex);
        activity.startActivity(new Intent(activity, ReplicaActivity.class).putExtras(extras));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setState(extras);
        }
        // Without an issue there are no spreads, so the activity closes before any view is built.
        if (getIssue() == null) {
            finish();
            return;
        }
        viewPager = new ViewPager(this);
        // A ViewPager saves its current item only when it has an id; the generated one avoids
        // clashing with ids in layouts.
        viewPager.setId(View.generateViewId());
        List<ReplicaSpread> spreads = getIssue().getReplicaSpreads();
        viewPager.setAdapter(new SpreadAdapter(spreads));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position comes from the same list the adapter shows, so it always indexes a
                // valid spread.
                reportSpread(spreads.get(position));
            }
        });
        setContentView(viewPager);
        int spread = extras == null ? 0 : extras.getInt(EXTRA_SPREAD_INDEX, 0);
        // No animation. The ViewPager clamps an out-of-range index to its first or last item.
        viewPager.setCurrentItem(spread, false);
        if (!spreads.isEmpty()) {
            // The report uses the same clamping as the pager: with 5 spreads, index 9 gives 4 and
            // -1 gives 0. The isEmpty guard is needed because size() - 1 would be -1.
            reportSpread(spreads.get(Math.min(Math.max(spread, 0), spreads.size() - 1)));
        }
    }

    private void reportSpread(ReplicaSpread spread) {
        // A spread without pages is not reported.
        if (!spread.getPages().isEmpty()) {
            Analytics.sendReplicaPageOpen(this, getIssue(), spread.getPages().get(0));
        }
    }

    private class SpreadAdapter extends PagerAdapter {
        private final List<ReplicaSpread> spreads;

        SpreadAdapter(List<ReplicaSpread> spreads) {
            this.spreads = spreads;
        }

        @Override
        public int getCount() {
            return spreads.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A LinearLayout defaults to horizontal, so a spread's pages sit side by side.
            LinearLayout spread = new LinearLayout(container.getContext());
            for (ReplicaPage page : spreads.get(position).getPages()) {
                ImageView image = new ImageView(container.getContext());
                // A width of 0 with weight 1 gives each page an equal share, so two pages take
                // half the width each.
                image.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A page without an image name is not looked up; it gets the placeholder.
                File file = page.getImage() == null ? null : StorageUtils.getMediaFile(getIssue().getIdentifier(), page.getImage());
                // A media file that is not on disk, for example because it has not been
                // downloaded, also shows the placeholder.
                if (file != null && file.isFile()) {
                    image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                } else {
                    image.setImageResource(R.drawable.ic_image_placeholder);
                }
                spread.addView(image);
            }
            container.addView(spread);
            // The spread view itself is the page key, which is why isViewFromObject compares
            // identity and destroyItem can remove it directly.
            return spread;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
