/*
 * Binds the title page layout, whose ConstraintLayout root holds a single required
 * FragmentContainerView. bind returns the binding when that child exists and otherwise throws
 * NullPointerException naming fragment_container. inflate creates the tree from the layout
 * resource and routes its root through bind.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityTitlePageBinding implements ViewBinding {
  public final FragmentContainerView fragmentContainer;

  private final ConstraintLayout rootView;

  public final ConstraintLayout mainContainer;

  private ActivityTitlePageBinding(
      final ConstraintLayout rootView,
      final FragmentContainerView fragmentContainer,
      final ConstraintLayout mainContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.mainContainer = mainContainer;
  }

  public static ActivityTitlePageBinding bind(@NonNull final View view) {
    // Only one lookup is needed, so id stays final and the else branch always reports
    // fragment_container.
    final int id = R.id.fragment_container;
    FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, id);
    if (fragmentContainer != null) {
      // mainContainer is the root itself, so it and getRoot() return the same ConstraintLayout; a
      // root of any other type makes the cast throw.
      final ConstraintLayout mainContainer = (ConstraintLayout) view;
      return new ActivityTitlePageBinding((ConstraintLayout) view, fragmentContainer,
          mainContainer);
    } else {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
  }

  @NonNull
  public static ActivityTitlePageBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTitlePageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params. addView
    // then attaches it when asked, which requires parent to be non-null.
    final View root = inflater.inflate(R.layout.activity_title_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
