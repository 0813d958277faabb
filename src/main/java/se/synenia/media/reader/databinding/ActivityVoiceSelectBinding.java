/*
 * Binds the voice selection layout: a ConstraintLayout root with one required FrameLayout child,
 * content. inflate builds the tree from the layout resource, and bind checks for that child,
 * throwing NullPointerException with its resource name if it is absent.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityVoiceSelectBinding implements ViewBinding {
  public final FrameLayout content;

  private final ConstraintLayout rootView;

  public final ConstraintLayout mainContainer;

  private ActivityVoiceSelectBinding(
      final ConstraintLayout rootView,
      final FrameLayout content,
      final ConstraintLayout mainContainer) {
    this.rootView = rootView;
    this.content = content;
    this.mainContainer = mainContainer;
  }

  public static ActivityVoiceSelectBinding bind(@NonNull final View view) {
    final int id = R.id.content;
    FrameLayout content = ViewBindings.findChildViewById(view, id);
    if (content != null) {
      // The root doubles as mainContainer, so mainContainer and getRoot() refer to one
      // ConstraintLayout.
      final ConstraintLayout mainContainer = (ConstraintLayout) view;
      return new ActivityVoiceSelectBinding((ConstraintLayout) view, content, mainContainer);
    } else {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
  }

  @NonNull
  public static ActivityVoiceSelectBinding inflate(@NonNull final LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root carries no parent layout
    // params and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceSelectBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is used only for layout params during inflation. The root is attached by addView
    // below, and only when attachToParent is true, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.activity_voice_select, parent, false);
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
