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
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.Logger;
import unnamed.PlaybackStateSubject;
import unnamed.ResumeResult;
import unnamed.Strings;

public final class AudioServiceConnection {
    @NotNull
    public final MediaBrowserCompat mediaBrowser;
    /**
     * Set by ConnectionCallback when the browser connects and cleared on failure or suspension;
     * null until then.
     */
    @Nullable
    public MediaControllerCompat mediaController;
    @NotNull
    public final PlaybackStateSubject playbackStates;

    /**
     * Without a controller this only logs a warning; nothing is kept for later.
     */
    public final void resume() {
        MediaControllerCompat controller = mediaController;
        ResumeResult result = null;
        if (controller != null) {
            controller.c().b();
            result = ResumeResult.DONE;
        }
        if (result != null) {
            return;
        }
        Logger.INSTANCE.warn("Cannot resume without MediaController");
    }

    public AudioServiceConnection(@NotNull Context context) {
        // Fails at once if the AudioService companion is null, before the component name is built.
        Objects.requireNonNull(AudioService.Companion);
        ComponentName componentName = new ComponentName(context, AudioService.class);

        // The callback reads the outer mediaBrowser field, so that field must be set before any
        // connection callback runs.
        ConnectionCallback connectionCallback = new ConnectionCallback(context);
        this.mediaBrowser = new MediaBrowserCompat(context, componentName, connectionCallback);
        this.playbackStates = new PlaybackStateSubject();
    }

    // Logs controller events and forwards playback states to playbackStates.
    public final class ControllerCallback extends MediaControllerCompat.a {
        @Override
        public final void a(@Nullable MediaControllerCompat.c info) {
            Logger.INSTANCE.debug("onAudioInfoChanged(info[" + info + "])");
        }

        @Override
        public final void b(boolean enabled) {
            Logger.INSTANCE.debug("onCaptioningEnabledChanged(enabled[" + enabled + "])");
        }

        @Override
        public final void c(@Nullable Bundle extras) {
            Logger.INSTANCE.debug("onExtrasChanged(extras[" + extras + "])");
        }

        @Override
        public final void d(@Nullable MediaMetadataCompat metadata) {
            Logger.INSTANCE.debug("onMetadataChanged(metadata[" + metadata + "])");
        }

        @Override
        public final void e(@Nullable PlaybackStateCompat state) {
            Logger.INSTANCE.debug("onPlaybackStateChanged(state[" + state + "])");
            // Null states are logged but never forwarded to playbackStates.
            if (state != null) {
                playbackStates.onNext(state);
            }

        }

        @Override
        public final void f(@Nullable List<MediaSessionCompat.QueueItem> queue) {
            Logger.INSTANCE.debug("onQueueChanged(queue[" + queue + "])");
        }

        @Override
        public final void g(@Nullable CharSequence title) {
            Logger.INSTANCE.debug("onQueueTitleChanged(title[" + title + "])");
        }

        @Override
        public final void h(int repeatMode) {
            Logger.INSTANCE.debug(Strings.wrap("onRepeatModeChanged(repeatMode[", repeatMode, "])"));
        }

        @Override
        public final void i() {
            Logger.INSTANCE.debug("onSessionDestroyed()");
            mediaBrowser.a();
        }

        @Override
        public final void j(@Nullable String event, @Nullable Bundle extras) {
            Logger.INSTANCE.debug("onSessionEvent(event[" + event + "], extras[" + extras + "])");
        }

        @Override
        public final void k() {
            Logger.INSTANCE.debug("onSessionReady()");
        }

        @Override
        public final void l(int shuffleMode) {
            Logger.INSTANCE.debug(Strings.wrap("onShuffleModeChanged(shuffleMode[", shuffleMode, "])"));
        }
    }

    // Creates the media controller once the browser has connected and drops it when the connection is lost.
    public final class ConnectionCallback extends MediaBrowserCompat.c {
        @NotNull
        public final Context context;

        @Override
        public final void a() {
            Logger.INSTANCE.debug("onConnected()");
            // The controller is built from mediaBrowser.b() and gets ControllerCallback before it
            // is stored, so any controller resume() finds already forwards playback states.
            MediaControllerCompat controller = new MediaControllerCompat(context, mediaBrowser.b());
            AudioServiceConnection.ControllerCallback controllerCallback = new AudioServiceConnection.ControllerCallback();
            controller.d(controllerCallback);
            mediaController = controller;
        }

        @Override
        public final void b() {
            Logger.INSTANCE.debug("onConnectionFailed()");
            // Clearing the controller makes resume() log a warning instead of using one from the
            // lost connection.
            mediaController = null;
        }

        @Override
        public final void c() {
            Logger.INSTANCE.debug("onConnectionSuspended()");
            // Same as a failed connection: the controller is dropped until the next connect builds
            // a new one.
            mediaController = null;
        }

        public ConnectionCallback(@NotNull Context context) {
            this.context = context;
        }
    }
}
