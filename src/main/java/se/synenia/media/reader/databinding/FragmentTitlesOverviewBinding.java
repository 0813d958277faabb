/*
 * Wraps the titles overview layout: a LinearLayout root with a top bar, a RecyclerView of titles
 * and a connection error view. inflate builds it and calls bind, which casts the root. The
 * constructor finds each child by id and wraps the error view in a DialogConnectionErrorBinding.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

/**
 * Binding of fragment_titles_overview: the top bar, the grid of titles and the connection error.
 */
public final class FragmentTitlesOverviewBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final DialogConnectionErrorBinding noInternetHolder;
  public final RecyclerView titlesList;
  public final View topBar;

  private FragmentTitlesOverviewBinding(final LinearLayout rootView) {
    this.rootView = rootView;
    this.noInternetHolder = DialogConnectionErrorBinding.bind(
        ViewBindings.findChildViewById(rootView, R.id.no_internet_holder));
    // Each lookup yields null when the id is absent from the layout, and the field keeps that
    // null.
    this.titlesList = ViewBindings.findChildViewById(rootView, R.id.titles_list);
    this.topBar = ViewBindings.findChildViewById(rootView, R.id.top_bar);
  }

  @NonNull
  public static FragmentTitlesOverviewBinding bind(@NonNull final View view) {
    return new FragmentTitlesOverviewBinding((LinearLayout) view);
  }

  @NonNull
  public static FragmentTitlesOverviewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent supplies the root's layout params here. Attaching follows only on request, and
    // then parent must not be null.
    final View root = inflater.inflate(R.layout.fragment_titles_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
