/*
 * Binds the start page layout by walking a fixed chain of lookups: the instructions container,
 * mini audio player, no-config error view, splash view, tab bar and pager. It returns a binding
 * only when all six are present and otherwise throws with the id of the first one missing. The
 * root is a StartPageActivityRootLayout, exposed both through getRoot() and as mainContainer. The
 * error view is not kept as a plain view; it is wrapped in its own nested binding, so callers
 * reach its children through noAppConfigView.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import se.synenia.media.reader.R;
import se.synenia.media.reader.audio.MiniAudioPlayer;
import se.synenia.media.reader.widget.startpage.StartPageActivityRootLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityStartPageBinding implements ViewBinding {
  public final FrameLayout instructionsContainer;

  private final StartPageActivityRootLayout rootView;

  public final StartPageActivityRootLayout mainContainer;

  public final MiniAudioPlayer minifiedAudioPlayer;

  /**
   * Holds a nested binding rather than a View; bind uses the raw child view only to build it.
   */
  public final NoAppconfigErrorViewBinding noAppConfigView;

  public final View splashScreen;

  public final BottomNavigationView tabBar;

  public final ViewPager2 viewPager;

  private ActivityStartPageBinding(
      final StartPageActivityRootLayout rootView,
      final FrameLayout instructionsContainer,
      final StartPageActivityRootLayout mainContainer,
      final MiniAudioPlayer minifiedAudioPlayer,
      final NoAppconfigErrorViewBinding noAppConfigView,
      final View splashScreen,
      final BottomNavigationView tabBar,
      final ViewPager2 viewPager) {
    this.rootView = rootView;
    this.instructionsContainer = instructionsContainer;
    this.mainContainer = mainContainer;
    this.minifiedAudioPlayer = minifiedAudioPlayer;
    this.noAppConfigView = noAppConfigView;
    this.splashScreen = splashScreen;
    this.tabBar = tabBar;
    this.viewPager = viewPager;
  }

  public static ActivityStartPageBinding bind(@NonNull final View view) {
    // Lookups run in a fixed order and id always holds the one being tried, so the thrown message
    // names the first absent child. For example, with instructions_container and
    // minified_audio_player present but no_app_config_view absent, the message names
    // no_app_config_view.
    int id = R.id.instructions_container;
    FrameLayout instructionsContainer = ViewBindings.findChildViewById(view, id);
    if (instructionsContainer != null) {
      // The cast throws ClassCastException unless the bound view is a StartPageActivityRootLayout;
      // the same object becomes both mainContainer and rootView.
      final StartPageActivityRootLayout mainContainer = (StartPageActivityRootLayout) view;
      id = R.id.minified_audio_player;
      MiniAudioPlayer minifiedAudioPlayer = ViewBindings.findChildViewById(view, id);
      if (minifiedAudioPlayer != null) {
        id = R.id.no_app_config_view;
        View noAppConfigView = ViewBindings.findChildViewById(view, id);
        if (noAppConfigView != null) {
          // The nested bind runs before the remaining lookups, so any failure inside
          // NoAppconfigErrorViewBinding.bind surfaces before splash_screen, tab_bar and view_pager
          // are checked.
          final NoAppconfigErrorViewBinding noAppConfigViewBinding = NoAppconfigErrorViewBinding.bind(noAppConfigView);
          id = R.id.splash_screen;
          View splashScreen = ViewBindings.findChildViewById(view, id);
          if (splashScreen != null) {
            id = R.id.tab_bar;
            BottomNavigationView tabBar = ViewBindings.findChildViewById(view, id);
            if (tabBar != null) {
              id = R.id.view_pager;
              ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
              if (viewPager != null) {
                return new ActivityStartPageBinding((StartPageActivityRootLayout) view,
                    instructionsContainer, mainContainer, minifiedAudioPlayer,
                    noAppConfigViewBinding, splashScreen, tabBar, viewPager);
              }
            }
          }
        }
      }
    }
    throw new NullPointerException(
        "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  public static ActivityStartPageBinding inflate(@NonNull final LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from a
    // parent and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartPageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true, addView adds the root
    // afterwards, and that requires parent to be non-null.
    final View root = inflater.inflate(R.layout.activity_start_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public StartPageActivityRootLayout getRoot() {
    return rootView;
  }
}
