/*
 * Connects to AudioService through a MediaBrowserCompat and exposes its playback state as an
 * RxJava stream. ConnectionCallback builds a MediaControllerCompat when the browser connects, and
 * clears it when the connection fails or is suspended. resume() plays through that controller when
 * one exists. ControllerCallback is registered on each new controller: it logs session events,
 * pushes non-null playback states into playbackStates, and disconnects the browser when the
 * session is destroyed. The mediaController field is the state these parts share.
 */
package se.synenia.media.audio.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.subjects.PublishSubject;
import unnamed.Logger;

public final class AudioServiceConnection {
    @NotNull
    public final MediaBrowserCompat mediaBrowser;
    /**
     * Null until onConnected runs, and null again after a failed or suspended connection, so
     * callers must check it.
     */
    @Nullable
    public MediaControllerCompat mediaController;
    @NotNull
    public final PublishSubject<PlaybackStateCompat> playbackStates;

    /**
     * Sends play through the controller's transport controls. With no controller it only logs a
     * warning and does nothing else.
     */
    public final void resume() {
        MediaControllerCompat controller = mediaController;
        if (controller != null) {
            controller.getTransportControls().play();
            return;
        }
        Logger.INSTANCE.warn("Cannot resume without MediaController");
    }

    /**
     * Creating the browser does not connect it, so the callbacks below run only after
     * mediaBrowser.connect() is called.
     */
    public AudioServiceConnection(@NotNull Context context) {
        ComponentName componentName = new ComponentName(context, AudioService.class);

        ConnectionCallback connectionCallback = new ConnectionCallback(context);
        // No root hints are passed to the service.
        this.mediaBrowser = new MediaBrowserCompat(context, componentName, connectionCallback, null);
        this.playbackStates = PublishSubject.create();
    }

    // Logs controller events and forwards playback states to playbackStates.
    public final class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public final void onAudioInfoChanged(@Nullable MediaControllerCompat.PlaybackInfo info) {
            Logger.INSTANCE.debug("onAudioInfoChanged(info[" + info + "])");
        }

        @Override
        public final void onCaptioningEnabledChanged(boolean enabled) {
            Logger.INSTANCE.debug("onCaptioningEnabledChanged(enabled[" + enabled + "])");
        }

        @Override
        public final void onExtrasChanged(@Nullable Bundle extras) {
            Logger.INSTANCE.debug("onExtrasChanged(extras[" + extras + "])");
        }

        @Override
        public final void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
            Logger.INSTANCE.debug("onMetadataChanged(metadata[" + metadata + "])");
        }

        @Override
        public final void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            Logger.INSTANCE.debug("onPlaybackStateChanged(state[" + state + "])");
            // Null states are dropped because RxJava subjects reject null values.
            if (state != null) {
                playbackStates.onNext(state);
            }

        }

        @Override
        public final void onQueueChanged(@Nullable List<MediaSessionCompat.QueueItem> queue) {
            Logger.INSTANCE.debug("onQueueChanged(queue[" + queue + "])");
        }

        @Override
        public final void onQueueTitleChanged(@Nullable CharSequence title) {
            Logger.INSTANCE.debug("onQueueTitleChanged(title[" + title + "])");
        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {
            Logger.INSTANCE.debug("onRepeatModeChanged(repeatMode[" + repeatMode + "])");
        }

        @Override
        public final void onSessionDestroyed() {
            Logger.INSTANCE.debug("onSessionDestroyed()");
            // Ends the browser connection once the service's session is gone. mediaController is
            // not cleared here.
            mediaBrowser.disconnect();
        }

        @Override
        public final void onSessionEvent(@Nullable String event, @Nullable Bundle extras) {
            Logger.INSTANCE.debug("onSessionEvent(event[" + event + "], extras[" + extras + "])");
        }

        @Override
        public final void onSessionReady() {
            Logger.INSTANCE.debug("onSessionReady()");
        }

        @Override
        public final void onShuffleModeChanged(int shuffleMode) {
            Logger.INSTANCE.debug("onShuffleModeChanged(shuffleMode[" + shuffleMode + "])");
        }
    }

    // Creates the media controller once the browser has connected and drops it when the connection is lost.
    public final class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @NotNull
        public final Context context;

        @Override
        public final void onConnected() {
            Logger.INSTANCE.debug("onConnected()");
            // The controller is built from mediaBrowser.getSessionToken() and gets ControllerCallback
            // before it is stored, so any controller resume() finds already forwards playback states.
            MediaControllerCompat controller = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            controller.registerCallback(new ControllerCallback());
            mediaController = controller;
        }

        @Override
        public final void onConnectionFailed() {
            Logger.INSTANCE.debug("onConnectionFailed()");
            // With the controller cleared, later resume() calls log a warning instead of playing
            // through a controller that has lost its connection.
            mediaController = null;
        }

        @Override
        public final void onConnectionSuspended() {
            Logger.INSTANCE.debug("onConnectionSuspended()");
            // Handled the same way as a failed connection: resume() only warns until onConnected
            // builds a new controller.
            mediaController = null;
        }

        public ConnectionCallback(@NotNull Context context) {
            this.context = context;
        }
    }
}
