/*
 * Binds the mini audio player's views. inflate attaches the layout's content directly into a
 * caller-supplied parent and then binds against that parent, so the parent becomes the binding's
 * root. bind requires seven children, from the article name through the thumbnail, and throws
 * naming the first one missing. There is no overload without a parent, and the root is typed only
 * as View because it is whatever container the caller passes.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;

import java.util.Objects;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AudioMiniPlayerBinding implements ViewBinding {
  public final TextView articleName;

  public final ImageView audioCloseButton;

  public final ProgressBar audioMiniLoadingView;

  public final ImageView controlButton;

  public final Barrier controlsStartBarrier;

  public final TextView remainingAndPublicationName;

  public final ImageView thumbnailImage;

  /**
   * Holds the view given to bind; after inflate this is the parent passed in, not a view created
   * from this layout.
   */
  private final View rootView;

  private AudioMiniPlayerBinding(
      final View rootView,
      final TextView articleName,
      final ImageView audioCloseButton,
      final ProgressBar audioMiniLoadingView,
      final ImageView controlButton,
      final Barrier controlsStartBarrier,
      final TextView remainingAndPublicationName,
      final ImageView thumbnailImage) {
    this.rootView = rootView;
    this.articleName = articleName;
    this.audioCloseButton = audioCloseButton;
    this.audioMiniLoadingView = audioMiniLoadingView;
    this.controlButton = controlButton;
    this.controlsStartBarrier = controlsStartBarrier;
    this.remainingAndPublicationName = remainingAndPublicationName;
    this.thumbnailImage = thumbnailImage;
  }

  public static AudioMiniPlayerBinding bind(@NonNull final View view) {
    // Each lookup stores its id first, so the exception reports the first absent child. With
    // article_name and audio_close_button found but audio_mini_loading_view missing, the message
    // names audio_mini_loading_view and the later ids are never tried.
    int id = R.id.article_name;
    TextView articleName = ViewBindings.findChildViewById(view, id);
    if (articleName != null) {
      id = R.id.audio_close_button;
      ImageView audioCloseButton = ViewBindings.findChildViewById(view, id);
      if (audioCloseButton != null) {
        id = R.id.audio_mini_loading_view;
        ProgressBar audioMiniLoadingView = ViewBindings.findChildViewById(view, id);
        if (audioMiniLoadingView != null) {
          id = R.id.control_button;
          ImageView controlButton = ViewBindings.findChildViewById(view, id);
          if (controlButton != null) {
            id = R.id.controls_start_barrier;
            // The Barrier is looked up like the visible views, so the layout must keep it under
            // this id or bind throws.
            Barrier controlsStartBarrier = ViewBindings.findChildViewById(view, id);
            if (controlsStartBarrier != null) {
              id = R.id.remaining_and_publication_name;
              TextView remainingAndPublicationName = ViewBindings.findChildViewById(view, id);
              if (remainingAndPublicationName != null) {
                id = R.id.thumbnail_image;
                ImageView thumbnailImage = ViewBindings.findChildViewById(view, id);
                if (thumbnailImage != null) {
                  // The view passed to bind itself becomes rootView; no cast is applied, so any
                  // View type is accepted as the root.
                  return new AudioMiniPlayerBinding(view, articleName, audioCloseButton,
                      audioMiniLoadingView, controlButton, controlsStartBarrier,
                      remainingAndPublicationName, thumbnailImage);
                }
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
  public static AudioMiniPlayerBinding inflate(@NonNull final LayoutInflater inflater,
      @NonNull final ViewGroup parent) {
    // Throws NullPointerException with the message "parent" before inflating, because the layout
    // is attached to and bound against parent.
    Objects.requireNonNull(parent, "parent");
    // This inflate overload attaches the inflated content to parent. bind then looks up the ids
    // under parent itself rather than under a separate root.
    inflater.inflate(R.layout.audio_mini_player, parent);
    return bind(parent);
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }
}
