/*
 * Binds one settings row and checks that its three children exist before building the binding. The
 * constructor is reached only from bind after those checks, so text, status and arrow are never
 * null on a returned binding.
 */
package se.synenia.media.reader.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * One row of the settings list (settings_row): its label, a status text and an arrow.
 */
public final class SettingsRowBinding implements ViewBinding {
  public final TextView text;

  public final TextView status;

  public final ImageView arrow;

  private final LinearLayout rootView;

  private SettingsRowBinding(final LinearLayout rootView, final TextView text,
      final TextView status, final ImageView arrow) {
    this.rootView = rootView;
    this.text = text;
    this.status = status;
    this.arrow = arrow;
  }

  public static SettingsRowBinding bind(@NonNull final View view) {
    // id always holds the last id looked up, so the exception names the first missing view. If
    // text is found but status is absent, the message names R.id.status and arrow is not searched.
    int id = R.id.text;
    TextView text = ViewBindings.findChildViewById(view, id);
    if (text != null) {
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(view, id);
      if (status != null) {
        id = R.id.arrow;
        ImageView arrow = ViewBindings.findChildViewById(view, id);
        if (arrow != null) {
          // The root is cast only after all three lookups succeed; a root that is not a
          // LinearLayout throws ClassCastException.
          return new SettingsRowBinding((LinearLayout) view, text, status, arrow);
        }
      }
    }
    throw new NullPointerException(
        "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
