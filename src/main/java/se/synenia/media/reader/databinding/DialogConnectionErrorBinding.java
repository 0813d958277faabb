/*
 * Inflates dialog_connection_error, or wraps a view already inflated from it, and looks up its
 * message text and two buttons once so dialog code can set the text and click handlers.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

/**
 * Binding of dialog_connection_error: the message, Retry and Go to My content.
 */
public final class DialogConnectionErrorBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView connectionErrorMessage;
  public final Button connectionErrorRetry;
  public final Button connectionErrorMyContent;

  private DialogConnectionErrorBinding(final LinearLayout rootView) {
    this.rootView = rootView;
    // These lookups are unchecked: an id absent from the layout leaves its field null, which fails
    // only when the field is used.
    this.connectionErrorMessage = ViewBindings.findChildViewById(rootView, R.id.connection_error_message);
    this.connectionErrorRetry = ViewBindings.findChildViewById(rootView, R.id.connection_error_retry);
    this.connectionErrorMyContent = ViewBindings.findChildViewById(rootView, R.id.connection_error_my_content);
  }

  @NonNull
  public static DialogConnectionErrorBinding bind(@NonNull final View view) {
    // A root that is not a LinearLayout throws ClassCastException.
    return new DialogConnectionErrorBinding((LinearLayout) view);
  }

  @NonNull
  public static DialogConnectionErrorBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Always inflated unattached; when attachToParent is true the root is added to parent by hand,
    // so parent must then be non-null.
    final View root = inflater.inflate(R.layout.dialog_connection_error, parent, false);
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
