/*
 * Inflates activity_reader and resolves its bars, buttons, pagers, audio player and article list
 * when the binding is built. The activity thus gets typed references, each non-null once
 * construction returns. Every lookup goes through find. inflate builds a detached root, and bind
 * casts the given view to LinearLayout.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;
import se.synenia.media.reader.audio.MiniAudioPlayer;
import se.synenia.media.reader.avg.AvgImageView;
import se.synenia.media.reader.widget.ArticleListView;
import se.synenia.media.reader.widget.DotIndicator;
import se.synenia.media.reader.widget.ReaderPager;

/**
 * Binding of activity_reader; a missing view throws NullPointerException naming its id.
 */
public final class ActivityReaderBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final View topBar;
  public final View navigationBar;
  public final View sliderBar;
  public final View topBarDivider;
  /**
   * These AvgImageView icons are tinted by setColor, which applies a SRC_IN colour filter; the
   * plain ImageView playback buttons below are not.
   */
  public final AvgImageView closeButton;
  public final AvgImageView articleListOpenButton;
  public final AvgImageView fontSettings;
  public final AvgImageView rateImageMinimum;
  public final AvgImageView rateImageMaximum;
  public final ImageView playButton;
  public final ImageView pauseButton;
  public final ImageView forwardButton;
  public final ImageView rewindButton;
  public final TextView ttsSpeedIndicator;
  public final TextView sectionNameLabel;
  public final DotIndicator dotIndicator;
  public final SeekBar speedBar;
  public final ArticleListView articleList;
  public final MiniAudioPlayer minifiedAudioPlayer;
  public final ReaderPager viewPager;
  public final ReaderPager secondaryViewPager;

  /**
   * Lookups run in field order, and the first missing id stops construction.
   */
  private ActivityReaderBinding(final LinearLayout root) {
    this.rootView = root;
    topBar = find(root, R.id.top_bar);
    navigationBar = find(root, R.id.navigation_bar);
    sliderBar = find(root, R.id.slider_bar);
    topBarDivider = find(root, R.id.top_bar_divider);
    closeButton = find(root, R.id.close_button);
    articleListOpenButton = find(root, R.id.article_list_open_button);
    fontSettings = find(root, R.id.font_settings);
    rateImageMinimum = find(root, R.id.rate_image_minimum);
    rateImageMaximum = find(root, R.id.rate_image_maximum);
    playButton = find(root, R.id.play_button);
    pauseButton = find(root, R.id.pause_button);
    forwardButton = find(root, R.id.forward_button);
    rewindButton = find(root, R.id.rewind_button);
    ttsSpeedIndicator = find(root, R.id.tts_speed_indicator);
    sectionNameLabel = find(root, R.id.section_name_label);
    dotIndicator = find(root, R.id.dot_indicator);
    speedBar = find(root, R.id.speed_bar);
    articleList = find(root, R.id.article_list);
    minifiedAudioPlayer = find(root, R.id.minified_audio_player);
    viewPager = find(root, R.id.view_pager);
    secondaryViewPager = find(root, R.id.secondary_view_pager);
  }

  /**
   * Generic so each field gets its own type; the cast is unchecked, so an id found on a view of
   * another type fails with ClassCastException at the assignment.
   */
  private static <T extends View> T find(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      // getResourceName turns the numeric id into its package:type/name form for the message.
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  @NonNull
  public static ActivityReaderBinding bind(@NonNull final View view) {
    // A root that is not a LinearLayout throws ClassCastException.
    return new ActivityReaderBinding((LinearLayout) view);
  }

  @NonNull
  public static ActivityReaderBinding inflate(@NonNull final LayoutInflater inflater) {
    // Inflated with no parent, so the root's layout_ attributes take effect only once the caller
    // adds it to a container.
    return bind(inflater.inflate(R.layout.activity_reader, null, false));
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
