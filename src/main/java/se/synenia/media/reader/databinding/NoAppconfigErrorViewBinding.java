/*
 * Gives typed access to an error view that is already inflated. bind casts its root to
 * LinearLayout, and the constructor finds the message text and the Retry button by id.
 */
package se.synenia.media.reader.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

/**
 * Binding of no_appconfig_error_view: the main screen's view for an app config that could not be
 * loaded, with Retry.
 */
public final class NoAppconfigErrorViewBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView noAppConfigMessage;
  public final Button noAppConfigRetry;

  private NoAppconfigErrorViewBinding(final LinearLayout rootView) {
    this.rootView = rootView;
    this.noAppConfigMessage = ViewBindings.findChildViewById(rootView, R.id.no_app_config_message);
    this.noAppConfigRetry = ViewBindings.findChildViewById(rootView, R.id.no_app_config_retry);
  }

  @NonNull
  public static NoAppconfigErrorViewBinding bind(@NonNull final View view) {
    // With no inflate method, the view must exist before bind is called. A root that is not a
    // LinearLayout makes the cast throw.
    return new NoAppconfigErrorViewBinding((LinearLayout) view);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
