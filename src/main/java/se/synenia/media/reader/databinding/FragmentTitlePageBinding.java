/*
 * Wraps the title page layout: a FrameLayout root holding a RecyclerView of issues and a
 * connection error view. inflate builds the layout and calls bind, which casts the root. The
 * constructor then finds both children by id and wraps the error view in its own
 * DialogConnectionErrorBinding.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

/**
 * Binding of fragment_title_page: the issue list and the connection error view.
 */
public final class FragmentTitlePageBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final RecyclerView titlePageIssues;
  public final DialogConnectionErrorBinding titlePageConnectionError;

  private FragmentTitlePageBinding(final FrameLayout rootView) {
    this.rootView = rootView;
    this.titlePageIssues = ViewBindings.findChildViewById(rootView, R.id.title_page_issues);
    this.titlePageConnectionError = DialogConnectionErrorBinding.bind(
        ViewBindings.findChildViewById(rootView, R.id.title_page_connection_error));
  }

  @NonNull
  public static FragmentTitlePageBinding bind(@NonNull final View view) {
    // The cast throws ClassCastException when view is not a FrameLayout, so bind accepts only this
    // layout's root.
    return new FragmentTitlePageBinding((FrameLayout) view);
  }

  @NonNull
  public static FragmentTitlePageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.fragment_title_page, parent, false);
    // The root is attached by hand after being inflated with attachToParent false, so a true flag
    // needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
