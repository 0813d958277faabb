/*
 * Binds the slideshow screen's layout to typed fields. inflate builds the view tree from the
 * layout resource and hands its root to bind. bind looks up each required child by id and throws
 * if either is absent. The resulting object holds the root, a close button and a zoomable pager,
 * all fixed at construction.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.synenia.media.reader.R;
import se.synenia.media.reader.avg.AvgImageView;
import se.synenia.media.reader.widget.ImageZoomViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivitySlideshowBinding implements ViewBinding {
  public final AvgImageView closeButton;

  private final RelativeLayout rootView;

  public final RelativeLayout rootLayout;

  public final ImageZoomViewPager viewPager;

  private ActivitySlideshowBinding(
      final RelativeLayout rootView,
      final AvgImageView closeButton,
      final RelativeLayout rootLayout,
      final ImageZoomViewPager viewPager) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.rootLayout = rootLayout;
    this.viewPager = viewPager;
  }

  public static ActivitySlideshowBinding bind(@NonNull final View view) {
    // id is reassigned before each lookup, so a null result lets the exception name the child that
    // was missing; for example, a found close_button but an absent view_pager reports view_pager.
    int id = R.id.close_button;
    AvgImageView closeButton = ViewBindings.findChildViewById(view, id);
    if (closeButton != null) {
      // The root itself is exposed as rootLayout, so rootLayout and getRoot() are the same object;
      // this cast needs the bound view to be a RelativeLayout or it throws ClassCastException.
      final RelativeLayout rootLayout = (RelativeLayout) view;
      id = R.id.view_pager;
      ImageZoomViewPager viewPager = ViewBindings.findChildViewById(view, id);
      if (viewPager != null) {
        return new ActivitySlideshowBinding((RelativeLayout) view, closeButton, rootLayout,
            viewPager);
      }
    }
    throw new NullPointerException(
        "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  public static ActivitySlideshowBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlideshowBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from parent.
    // Attaching is done separately below and needs a non-null parent when attachToParent is true.
    final View root = inflater.inflate(R.layout.activity_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
