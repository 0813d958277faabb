/*
 * Inflates item_cmp_prenly_setting and looks up its switch and description once, so an adapter can
 * keep the binding and reach both views without searching again.
 */
package se.synenia.media.reader.consentmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.consentmanagement.R;

/**
 * Binding of item_cmp_prenly_setting: one consent purpose with its switch and description.
 */
public final class ItemCmpPrenlySettingBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final SwitchCompat cmpSettingSwitch;
  public final TextView cmpSettingsDescription;

  private ItemCmpPrenlySettingBinding(final LinearLayout rootView) {
    this.rootView = rootView;
    // Neither lookup is checked: an id absent from the layout leaves its field null, and the null
    // only shows when the field is used.
    this.cmpSettingSwitch = ViewBindings.findChildViewById(rootView, R.id.cmp_setting_switch);
    this.cmpSettingsDescription = ViewBindings.findChildViewById(rootView, R.id.cmp_settings_description);
  }

  @NonNull
  public static ItemCmpPrenlySettingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Always inflated unattached, so the returned root is the item view itself; when
    // attachToParent is true it is added by hand, and parent must then be non-null.
    final View root = inflater.inflate(R.layout.item_cmp_prenly_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ItemCmpPrenlySettingBinding((LinearLayout) root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
