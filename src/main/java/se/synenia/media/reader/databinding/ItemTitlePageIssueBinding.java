/*
 * Wraps one row of the title page's issue list: a LinearLayout with the issue's name, a lock text
 * and a container for buy buttons. inflate builds the row and calls bind, which casts the root,
 * and the constructor finds the three children by id.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

/**
 * Binding of item_title_page_issue: an issue's name, its lock and its buy buttons.
 */
public final class ItemTitlePageIssueBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView issueName;
  public final TextView issueLocked;
  public final LinearLayout issueBuyButtons;

  private ItemTitlePageIssueBinding(final LinearLayout rootView) {
    this.rootView = rootView;
    this.issueName = ViewBindings.findChildViewById(rootView, R.id.issue_name);
    this.issueLocked = ViewBindings.findChildViewById(rootView, R.id.issue_locked);
    this.issueBuyButtons = ViewBindings.findChildViewById(rootView, R.id.issue_buy_buttons);
  }

  @NonNull
  public static ItemTitlePageIssueBinding bind(@NonNull final View view) {
    // A view that is not a LinearLayout makes this cast throw ClassCastException.
    return new ItemTitlePageIssueBinding((LinearLayout) view);
  }

  @NonNull
  public static ItemTitlePageIssueBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The root takes parent's layout params without being attached. With attachToParent true it is
    // added by hand, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.item_title_page_issue, parent, false);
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
