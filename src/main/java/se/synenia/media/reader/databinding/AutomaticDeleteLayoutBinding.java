/*
 * Binds the automatic-deletion settings screen. bind resolves thirteen required children of a
 * ConstraintLayout root: header and subtitle texts, an on/off switch, three day buttons with their
 * radio group and its header, a days container, a top bar with home button and title, and a header
 * container. Lookups proceed in a fixed order and stop at the first absent id, which becomes the
 * exception message. inflate builds the tree from the layout resource and passes its root to bind.
 * getRoot() and automaticDeleteRootView return the same view.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AutomaticDeleteLayoutBinding implements ViewBinding {
  public final AppCompatTextView automaticDeleteHeader;

  /**
   * This is not a separate child: bind assigns the bound root here, so it is the same object as
   * rootView.
   */
  public final ConstraintLayout automaticDeleteRootView;

  public final TextView automaticDeleteSub;

  public final SwitchCompat automaticDeleteSwitch;

  public final AppCompatRadioButton buttonSevenDays;

  public final AppCompatRadioButton buttonThirtyDays;

  public final AppCompatRadioButton buttonTwoDays;

  public final LinearLayout daysContainer;

  public final ImageButton deleteHomeButton;

  public final ConstraintLayout deleteTopBar;

  public final ConstraintLayout headerContainer;

  public final RadioGroup radiogroupDays;

  public final AppCompatTextView radiogroupHeader;

  public final TextView titleLabel;

  private final ConstraintLayout rootView;

  private AutomaticDeleteLayoutBinding(
      final ConstraintLayout rootView,
      final AppCompatTextView automaticDeleteHeader,
      final ConstraintLayout automaticDeleteRootView,
      final TextView automaticDeleteSub,
      final SwitchCompat automaticDeleteSwitch,
      final AppCompatRadioButton buttonSevenDays,
      final AppCompatRadioButton buttonThirtyDays,
      final AppCompatRadioButton buttonTwoDays,
      final LinearLayout daysContainer,
      final ImageButton deleteHomeButton,
      final ConstraintLayout deleteTopBar,
      final ConstraintLayout headerContainer,
      final RadioGroup radiogroupDays,
      final AppCompatTextView radiogroupHeader,
      final TextView titleLabel) {
    this.rootView = rootView;
    this.automaticDeleteHeader = automaticDeleteHeader;
    this.automaticDeleteRootView = automaticDeleteRootView;
    this.automaticDeleteSub = automaticDeleteSub;
    this.automaticDeleteSwitch = automaticDeleteSwitch;
    this.buttonSevenDays = buttonSevenDays;
    this.buttonThirtyDays = buttonThirtyDays;
    this.buttonTwoDays = buttonTwoDays;
    this.daysContainer = daysContainer;
    this.deleteHomeButton = deleteHomeButton;
    this.deleteTopBar = deleteTopBar;
    this.headerContainer = headerContainer;
    this.radiogroupDays = radiogroupDays;
    this.radiogroupHeader = radiogroupHeader;
    this.titleLabel = titleLabel;
  }

  public static AutomaticDeleteLayoutBinding bind(@NonNull final View view) {
    // id is updated before every one of the thirteen lookups, so the throw below reports the first
    // missing child in this order. For example, if the header, sub and switch resolve but
    // button_seven_days does not, button_thirty_days and later ids are never tried and the message
    // names button_seven_days.
    int id = R.id.automatic_delete_header;
    AppCompatTextView automaticDeleteHeader = ViewBindings.findChildViewById(view, id);
    if (automaticDeleteHeader != null) {
      // Once the header is found, the root is cast before the remaining lookups, so a root of
      // another type throws ClassCastException even if every other child exists.
      final ConstraintLayout automaticDeleteRootView = (ConstraintLayout) view;
      id = R.id.automatic_delete_sub;
      TextView automaticDeleteSub = ViewBindings.findChildViewById(view, id);
      if (automaticDeleteSub != null) {
        id = R.id.automatic_delete_switch;
        SwitchCompat automaticDeleteSwitch = ViewBindings.findChildViewById(view, id);
        if (automaticDeleteSwitch != null) {
          // The day buttons are looked up in the order seven, thirty, two, and a missing-view
          // error follows that order.
          id = R.id.button_seven_days;
          AppCompatRadioButton buttonSevenDays = ViewBindings.findChildViewById(view, id);
          if (buttonSevenDays != null) {
            id = R.id.button_thirty_days;
            AppCompatRadioButton buttonThirtyDays = ViewBindings.findChildViewById(view, id);
            if (buttonThirtyDays != null) {
              id = R.id.button_two_days;
              AppCompatRadioButton buttonTwoDays = ViewBindings.findChildViewById(view, id);
              if (buttonTwoDays != null) {
                id = R.id.days_container;
                LinearLayout daysContainer = ViewBindings.findChildViewById(view, id);
                if (daysContainer != null) {
                  id = R.id.delete_home_button;
                  ImageButton deleteHomeButton = ViewBindings.findChildViewById(view, id);
                  if (deleteHomeButton != null) {
                    id = R.id.delete_top_bar;
                    ConstraintLayout deleteTopBar = ViewBindings.findChildViewById(view, id);
                    if (deleteTopBar != null) {
                      id = R.id.header_container;
                      ConstraintLayout headerContainer = ViewBindings.findChildViewById(view, id);
                      if (headerContainer != null) {
                        id = R.id.radiogroup_days;
                        RadioGroup radiogroupDays = ViewBindings.findChildViewById(view, id);
                        if (radiogroupDays != null) {
                          id = R.id.radiogroup_header;
                          AppCompatTextView radiogroupHeader = ViewBindings.findChildViewById(view, id);
                          if (radiogroupHeader != null) {
                            id = R.id.title_label;
                            TextView titleLabel = ViewBindings.findChildViewById(view, id);
                            if (titleLabel != null) {
                              // The root and thirteen children are passed by position. The
                              // argument order must match the constructor's parameter order,
                              // because several share a type and a swap would still compile: three
                              // AppCompatRadioButtons, four ConstraintLayouts with the root
                              // appearing twice, two TextViews and two AppCompatTextViews.
                              return new AutomaticDeleteLayoutBinding((ConstraintLayout) view, automaticDeleteHeader, automaticDeleteRootView, automaticDeleteSub, automaticDeleteSwitch, buttonSevenDays, buttonThirtyDays, buttonTwoDays, daysContainer, deleteHomeButton, deleteTopBar, headerContainer, radiogroupDays, radiogroupHeader, titleLabel);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when some lookup returned null; getResourceName turns the stored id into its
    // resource name for the message.
    throw new NullPointerException(
        "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  public static AutomaticDeleteLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller gets a detached root without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutomaticDeleteLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated with parent for layout params but not attached. When attachToParent is true, the
    // root is added afterwards, and that throws if parent is null.
    final View root = inflater.inflate(R.layout.automatic_delete_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    // Returns the same instance held in automaticDeleteRootView.
    return rootView;
  }
}
