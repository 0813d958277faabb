/*
 * Wraps the start page layout, whose root is a StartPageView, and looks up its children once so
 * callers reach them through fields. inflate builds the layout and passes it to bind. bind casts
 * the root and hands it to the constructor, which finds each child by id and wraps the
 * no_internet_holder child in a DialogConnectionErrorBinding.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;
import se.synenia.media.reader.widget.startpage.StartPageView;

/**
 * Binding of fragment_start_page, whose root is the StartPageView.
 */
public final class FragmentStartPageBinding implements ViewBinding {
  private final StartPageView rootView;
  public final View buttonStartMargin;
  public final LinearLayout contentLayout;
  public final DialogConnectionErrorBinding noInternetHolder;
  public final ScrollView scrollView;
  public final Button userTitlePickerButton;

  private FragmentStartPageBinding(final StartPageView rootView) {
    this.rootView = rootView;
    // findChildViewById searches the root's children and yields null for an absent id, and nothing
    // here checks, so a layout without the id leaves the field null.
    this.buttonStartMargin = ViewBindings.findChildViewById(rootView, R.id.button_start_margin);
    this.contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);
    this.noInternetHolder = DialogConnectionErrorBinding.bind(
        ViewBindings.findChildViewById(rootView, R.id.no_internet_holder));
    this.scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
    this.userTitlePickerButton = ViewBindings.findChildViewById(rootView, R.id.user_title_picker_button);
  }

  @NonNull
  public static FragmentStartPageBinding bind(@NonNull final View view) {
    return new FragmentStartPageBinding((StartPageView) view);
  }

  @NonNull
  public static FragmentStartPageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent without attaching lets the root take its layout params from parent.
    // Attaching is done by hand below, so attachToParent true needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_start_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public StartPageView getRoot() {
    return rootView;
  }
}
