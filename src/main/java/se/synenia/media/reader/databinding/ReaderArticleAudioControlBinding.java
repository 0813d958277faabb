/*
 * Inflates the audio control layout and gives typed access to its parts. After the root is cast to
 * FrameLayout, the constructor looks up the loading view, the play/pause and queue images and
 * their container by id.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

/**
 * Binding of reader_article_audio_control: the play/pause and queue buttons of an article's audio.
 */
public final class ReaderArticleAudioControlBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final View loadingView;
  public final ImageView audioPlayPause;
  public final ImageView audioQueue;
  public final LinearLayout audioContainer;

  private ReaderArticleAudioControlBinding(final FrameLayout rootView) {
    this.rootView = rootView;
    this.loadingView = ViewBindings.findChildViewById(rootView, R.id.loading_view);
    this.audioPlayPause = ViewBindings.findChildViewById(rootView, R.id.audio_play_pause);
    this.audioQueue = ViewBindings.findChildViewById(rootView, R.id.audio_queue);
    this.audioContainer = ViewBindings.findChildViewById(rootView, R.id.audio_container);
  }

  @NonNull
  public static ReaderArticleAudioControlBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent the root's own layout_ attributes have no parent to resolve against and
    // are dropped, so whoever adds the root to a container must give it layout params.
    return new ReaderArticleAudioControlBinding((FrameLayout) inflater.inflate(R.layout.reader_article_audio_control, null, false));
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
