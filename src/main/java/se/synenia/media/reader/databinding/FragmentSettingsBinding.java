/*
 * Resolves every view of fragment_settings once, from the scroll host and top bar down to the
 * version text, giving the settings screen typed fields. Plain views are found directly. Rows that
 * reuse settings_row are found by their include id and passed to SettingsRowBinding.bind, which
 * exposes each row's own views. Construction follows field order, and a missing view stops it.
 * inflate creates the root without a parent.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The views of fragment_settings; each included settings_row is a {@link SettingsRowBinding}.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  public final ScrollView settingItemsScrollHost;

  public final TextView settingsTopBar;

  public final LinearLayout loginButton;

  public final TextView loginText;

  public final TextView userNameText;

  public final TextView restorePurchasesButton;

  public final SwitchCompat notificationSwitch;

  public final LinearLayout holderTts;

  public final SettingsRowBinding voiceButton;

  public final TextView downloadsText;

  public final SettingsRowBinding automaticDownloadButton;

  public final SettingsRowBinding automaticDeleteButton;

  public final LinearLayout deleteDownloadsButton;

  public final TextView deleteDownloadsText;

  public final TextView cacheSizeText;

  public final SettingsRowBinding showInstructionsButton;

  public final SettingsRowBinding rateAppButton;

  public final SettingsRowBinding policyButton;

  public final SettingsRowBinding cmpSettingsButton;

  public final SettingsRowBinding licencesButton;

  public final TextView copyErrorButton;

  public final TextView versionText;

  private final LinearLayout rootView;

  /**
   * Every view is required: a missing one throws NullPointerException naming its id.
   */
  private FragmentSettingsBinding(final LinearLayout rootView) {
    this.rootView = rootView;
    settingItemsScrollHost = find(rootView, R.id.setting_items_scroll_host);
    settingsTopBar = find(rootView, R.id.settings_top_bar);
    loginButton = find(rootView, R.id.login_button);
    loginText = find(rootView, R.id.login_text);
    userNameText = find(rootView, R.id.user_name_text);
    restorePurchasesButton = find(rootView, R.id.restore_purchases_button);
    notificationSwitch = find(rootView, R.id.notification_switch);
    holderTts = find(rootView, R.id.holder_tts);
    // An id set on an include names the included layout's root, so find returns that row's root
    // and bind works from it.
    voiceButton = SettingsRowBinding.bind(find(rootView, R.id.voice_button));
    downloadsText = find(rootView, R.id.downloads_text);
    automaticDownloadButton = SettingsRowBinding.bind(find(rootView, R.id.automatic_download_button));
    automaticDeleteButton = SettingsRowBinding.bind(find(rootView, R.id.automatic_delete_button));
    deleteDownloadsButton = find(rootView, R.id.delete_downloads_button);
    deleteDownloadsText = find(rootView, R.id.delete_downloads_text);
    cacheSizeText = find(rootView, R.id.cache_size_text);
    showInstructionsButton = SettingsRowBinding.bind(find(rootView, R.id.show_instructions_button));
    rateAppButton = SettingsRowBinding.bind(find(rootView, R.id.rate_app_button));
    policyButton = SettingsRowBinding.bind(find(rootView, R.id.policy_button));
    cmpSettingsButton = SettingsRowBinding.bind(find(rootView, R.id.cmp_settings_button));
    licencesButton = SettingsRowBinding.bind(find(rootView, R.id.licences_button));
    copyErrorButton = find(rootView, R.id.copy_error_button);
    versionText = find(rootView, R.id.version_text);
  }

  /**
   * The same check covers plain views and include roots, so a missing include fails here before
   * SettingsRowBinding.bind is called.
   */
  private static <T extends View> T find(View view, int id) {
    T found = ViewBindings.findChildViewById(view, id);
    if (found == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    return found;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull final LayoutInflater inflater) {
    // Inflated without a parent, so the root's layout params come from whatever container attaches
    // it; the cast fails if the root is not a LinearLayout.
    return new FragmentSettingsBinding(
        (LinearLayout) inflater.inflate(R.layout.fragment_settings, null, false));
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
