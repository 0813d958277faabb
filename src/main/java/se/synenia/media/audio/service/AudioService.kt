/*
 * Runs audio playback as a media browser service: a MediaSessionCompat takes transport commands,
 * passes them to TtsService, and publishes the resulting playback state and allowed actions. A
 * play-from-URI request takes audio focus, moves the service to the foreground by sending itself a
 * start intent, and tags the clip with a fresh id from a shared counter. The TtsService end
 * callback checks that id, so only the latest clip can stop the session and release focus. Pause,
 * play and seek run only when the current state allows them. onCreate must run first, because
 * every other method uses the session, notification and focus objects it builds.
 */
package se.synenia.media.audio.service

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.content.ContextCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import se.synenia.media.reader.base.generic.extension.getActivity
import se.synenia.tts.TtsAudioEndListener
import se.synenia.tts.TtsService
import unnamed.AudioFocusController
import unnamed.FlagUtil
import unnamed.Logger
import unnamed.NowPlayingNotification
import unnamed.PlaybackStateUtil
import unnamed.PositionUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AudioService : MediaBrowserServiceCompat() {
    @Suppress("PrivatePropertyName")
    companion object {
        private val TAG = AudioService::class.java.simpleName
        /**
         * Held in the companion, so the counter is shared by every instance of the service and
         * keeps counting when the service is recreated in the same process.
         */
        private val PLAYBACK_ID = PlaybackId()

        /**
         * onGetRoot returns this id to every client, and onLoadChildren answers it with an empty
         * list.
         */
        private const val MEDIA_BROWSER_ROOT_EMPTY = "_EMPTY_"

        // Populate with the actions this Service supports - specifically concerned with playback control
        private const val PLAYBACK_ACTIONS_ALL = (PlaybackStateCompat.ACTION_STOP
                or PlaybackStateCompat.ACTION_PAUSE
                or PlaybackStateCompat.ACTION_PLAY
                or PlaybackStateCompat.ACTION_SEEK_TO
                or PlaybackStateCompat.ACTION_PLAY_PAUSE
                or PlaybackStateCompat.ACTION_PLAY_FROM_URI)

        /**
         * Public so that controllers can send it through the session's custom action channel with
         * the same extras keys as a play request.
         */
        const val CUSTOM_ACTION_UPDATE_METADATA: String = "media.action.UPDATE_METADATA"

        /**
         * Extras keys read both by onPlayFromUri and by the metadata custom action; the metadata
         * entry holds a Bundle that is turned back into MediaMetadataCompat through a Parcel.
         */
        private const val KEY_START_PARAM_METADATA: String = "start.METADATA"
        private const val KEY_START_PARAM_POSITION: String = "start.POSITION"

        /**
         * Sent by onPlayFromUri to this same service; onStartCommand matches it to call
         * startForeground.
         */
        private const val INTENT_ACTION_START_FOREGROUND: String = "intent.action.START_FOREGROUND"
    }

    /**
     * Sequence of playback ids, each one being [prefix] followed by the counter value.
     */
    private class PlaybackId : AtomicInteger() {
        /**
         * Ids are built as prefix plus counter value, for example "audio-1" for the first play
         * after the counter starts at zero.
         */
        val prefix: String = "audio-"

        /**
         * Both conversions read the current counter value and narrow it, so large counts wrap.
         */
        override fun toByte(): Byte = get().toByte()

        override fun toShort(): Short = get().toShort()
    }

    /**
     * Start position and metadata passed in the extras of a play or custom action request.
     */
    data class StartParams(
        val position: Long,
        val metadata: MediaMetadataCompat?
    )

    private lateinit var session: MediaSessionCompat
    private lateinit var notificationManager: NowPlayingNotification
    private lateinit var focusManager: AudioFocusController

    /**
     * Set to true only in onStartCommand and reset by stop, task removal or the end of the current
     * clip; getAndSet makes sure startForeground and stopForeground each run once per foreground
     * period.
     */
    private val isForeground = AtomicBoolean(false)

    // Active states get all actions except play (or pause while paused); otherwise only play from uri.
    private fun getAvailableActions(state: Int): Long = if (PlaybackStateUtil.isActive(state)) {
        // Reaching the else branch below means the state counts as active and is exactly
        // STATE_PAUSED, so pause is dropped and play stays available.
        if (PlaybackStateUtil.isActive(state) && state != PlaybackStateCompat.STATE_PAUSED) {
            PLAYBACK_ACTIONS_ALL and PlaybackStateCompat.ACTION_PLAY.inv()
        } else {
            PLAYBACK_ACTIONS_ALL and PlaybackStateCompat.ACTION_PAUSE.inv()
        }
    } else {
        PlaybackStateCompat.ACTION_PLAY_FROM_URI
    }

    /**
     * Receives end events for every clip TtsService plays, not only this service's, so it filters
     * by id.
     */
    private inner class AudioEndListener : TtsAudioEndListener {
        override fun onAudioEnd(
            id: String?,
            path: String?,
            start: Float,
            end: Float,
            stopped: Boolean
        ) {
            Logger.debug("onAudioEnd(id[$id], path[$path], start[$start], end[$end], stopped[$stopped])")

            // Compares against the latest id without incrementing. If "audio-1" ends after a new
            // play has moved the counter to 2, the check fails and the new clip keeps playing.
            if (PLAYBACK_ID.let { it.prefix + it.get() } == id) {
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED, 0L)
                // As in onStop: the ended clip gives back its audio focus, and the session goes
                // inactive.
                abandonFocus()
                session.isActive = false
                if (isForeground.getAndSet(false)) {
                    stopForeground(true)
                }
            }
        }
    }

    private val audioEndListener: TtsAudioEndListener = AudioEndListener()

    /**
     * Falls back to STATE_NONE when the controller or its playback state is null.
     */
    private val currentState
        get(): Int = session.controller?.playbackState?.state ?: PlaybackStateCompat.STATE_NONE

    /**
     * Recomputed on each read, so the pause, play and seek checks always follow the last published
     * state.
     */
    private val currentActions
        get(): Long = getAvailableActions(currentState)

    /**
     * Only used in warning messages when a command is refused.
     */
    private val currentStateName
        get(): String = when (currentState) {
            PlaybackStateCompat.STATE_NONE -> "None"
            PlaybackStateCompat.STATE_STOPPED -> "Stopped"
            PlaybackStateCompat.STATE_PAUSED -> "Paused"
            PlaybackStateCompat.STATE_PLAYING -> "Playing"
            PlaybackStateCompat.STATE_FAST_FORWARDING -> "FastForwarding"
            PlaybackStateCompat.STATE_REWINDING -> "Rewinding"
            PlaybackStateCompat.STATE_BUFFERING -> "Buffering"
            PlaybackStateCompat.STATE_ERROR -> "Error"
            PlaybackStateCompat.STATE_CONNECTING -> "Connecting"
            PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> "SkippingToPrevious"
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> "SkippingToNext"
            PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> "SkippingToQueueItem"
            else -> "Unknown"
        }

    private fun abandonFocus() {
        // getAndSet clears the stored request before abandoning it, so a second call finds null
        // and does nothing.
        focusManager.currentRequest.getAndSet(null)?.let {
            focusManager.abandon(it)
        }
    }

    private fun updateMetadata(metadata: MediaMetadataCompat?) {
        session.setMetadata(metadata)
    }

    /**
     * With the defaults, the state stays the same and the position resets to 0. onSeekTo passes
     * only a position and so keeps the current state.
     */
    private fun updatePlaybackState(
        state: Int = this.currentState,
        position: Long = 0L
    ) {
        // The rate is 1.0 only for playing, fast-forwarding and rewinding; every other state
        // reports 0.0 so that clients do not advance the position.
        val rate = when (state) {
            PlaybackStateCompat.STATE_PAUSED,
            PlaybackStateCompat.STATE_STOPPED,
            PlaybackStateCompat.STATE_NONE -> 0.0f
            PlaybackStateCompat.STATE_FAST_FORWARDING,
            PlaybackStateCompat.STATE_REWINDING,
            PlaybackStateCompat.STATE_PLAYING -> 1.0f
            else -> 0.0f
        }

        // The builder starts from the published playback state, so fields not set here carry over.
        val builder = with(session.controller.playbackState) {
            PlaybackStateCompat.Builder(this)
        }
        with(builder) {
            this.setActions(getAvailableActions(state))
            this.setState(state, position, rate)
        }.build().let {
            this.session.setPlaybackState(it)
        }
    }

    override fun onCreate() {
        Logger.debug("CREATING")

        super.onCreate()

        // When the package has no launch intent, the session activity is set to null.
        val pi = packageManager?.getLaunchIntentForPackage(packageName).let {
            if (it != null) {
                getActivity(
                    /* context    = */ this,
                    /* requestCode= */ 0,
                    /* intent     = */ it,
                    /* flags      = */ 0,
                    /* mutable    = */ false
                )
            } else {
                null
            }
        }
        // The session must exist before the notification and focus controllers, because both are
        // given its controller.
        session = MediaSessionCompat(this, TAG).apply {
            this.setSessionActivity(pi)
            this.setCallback(SessionCallback(), null)
            setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE)
            setRatingType(RatingCompat.RATING_NONE)

            // The initial STOPPED state is published here so that currentState and the action
            // checks have a value before any command arrives.
            setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0.0f)
                    .setActions(getAvailableActions(PlaybackStateCompat.STATE_STOPPED))
                    .build()
            )
        }

        notificationManager = NowPlayingNotification(applicationContext, session.controller)
        focusManager = AudioFocusController(applicationContext, session.controller)

        // Publishing the token lets browser clients connect to this session.
        sessionToken = session.sessionToken

        // TtsService plays through the application context; the first init wins.
        TtsService.init(applicationContext)
        // Paired with the removal in onDestroy, which runs before the session is released so that
        // no end event reaches a released session.
        TtsService.addAudioEndListener(audioEndListener)

        Logger.debug("CREATED")
    }

    override fun onDestroy() {
        Logger.debug("DESTROYING")

        TtsService.removeAudioEndListener(audioEndListener)

        session.release()

        super.onDestroy()

        Logger.debug("DESTROYED")
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
            Logger.debug("onPrepareFromUri(uri[$uri], extras[$extras])")
        }

        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            Logger.debug("onPlayFromUri(uri[$uri], extras[$extras])")

            if (uri == null) {
                Logger.warning("Called play with null Uri, ignoring")
                return
            }

            // Request transient focus that may duck, abandoning any previously held request first
            val focus = focusManager
            // Focus change callbacks are delivered on the main thread.
            val handler = Handler(Looper.getMainLooper())
            val request = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                .setOnAudioFocusChangeListener(focus.focusChangeListener, handler)
                .setAudioAttributes(focus.audioAttributes)
                .setWillPauseWhenDucked(true)
                .build()
            // The new request is stored before asking for focus, and any older request is swapped
            // out and abandoned at the same moment.
            focus.currentRequest.getAndSet(request)?.let {
                focus.abandon(it)
            }
            val audioManager = focus.audioManager
                ?: throw IllegalArgumentException("AudioManager must not be null")
            val focusResult = AudioManagerCompat.requestAudioFocus(audioManager, request)
            // When focus is refused, nothing is started or published and the session state stays
            // unchanged.
            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.error("Cannot start playback without audio focus")
                return
            }

            // Missing extras fall back to an empty Bundle, which gives position 0 and no metadata.
            val startParams = with(extras ?: Bundle.EMPTY) {
                StartParams(
                    this.getLong(KEY_START_PARAM_POSITION, 0),
                    this.getBundle(KEY_START_PARAM_METADATA)?.let { bundle ->
                        Parcel.obtain().let { parcel ->
                            try {
                                // The metadata Bundle is written into a Parcel and the read
                                // position is rewound to 0, so that the CREATOR reads from the
                                // start. The finally block recycles the Parcel even if parsing
                                // throws.
                                parcel.writeBundle(bundle)
                                parcel.setDataPosition(0)
                                MediaMetadataCompat.CREATOR.createFromParcel(parcel)
                            } finally {
                                parcel.recycle()
                            }
                        }
                    }
                )
            }

            // Foreground promotion goes through onStartCommand rather than a direct call, so the
            // notification is built there and startForeground runs at most once.
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(
                    INTENT_ACTION_START_FOREGROUND,
                    null,
                    applicationContext,
                    AudioService::class.java
                )
            )
            session.isActive = true

            // incrementAndGet gives this clip a new id. From then on, end events for earlier clips
            // fail the check in AudioEndListener.
            TtsService.play(
                with(PLAYBACK_ID) { this.prefix + this.incrementAndGet() },
                uri,
                startParams.position,
                false
            )

            // The position is read back from TtsService after play rather than taken from the
            // request.
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, TtsService.getCurrentAudioPosition().toLong())

            // Metadata is published after the state, and only when the extras carried it, so
            // earlier metadata stays otherwise.
            startParams.metadata?.let {
                updateMetadata(it)
            }
        }

        override fun onStop() {
            Logger.debug("onStop()")

            // Teardown order: stop audio, give back focus, leave the foreground, then publish
            // STOPPED at position 0 and deactivate the session.
            TtsService.stopAudioOnly()
            abandonFocus()
            if (isForeground.getAndSet(false)) {
                stopForeground(true)
            }

            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED, 0L)
            session.isActive = false
        }

        override fun onPause() {
            Logger.debug("onPause()")

            // Runs only when ACTION_PAUSE is present in the actions for the current state. For
            // example, a paused session has it removed, so a second pause is logged and ignored.
            if (!FlagUtil.lacks(currentActions, PlaybackStateCompat.ACTION_PAUSE)) {
                TtsService.pausePlayback()
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, TtsService.getCurrentAudioPosition().toLong())
            } else {
                Logger.warning("Cannot pause while $currentStateName")
            }
        }

        override fun onPlay() {
            Logger.debug("onPlay()")

            // While playing, ACTION_PLAY is removed from the actions, so a repeated play request
            // is refused. Resuming does not request audio focus again.
            if (!FlagUtil.lacks(currentActions, PlaybackStateCompat.ACTION_PLAY)) {
                TtsService.resumePlayback()
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, TtsService.getCurrentAudioPosition().toLong())
            } else {
                Logger.warning("Cannot resume while $currentStateName")
            }
        }

        override fun onSeekTo(pos: Long) {
            if (!FlagUtil.lacks(currentActions, PlaybackStateCompat.ACTION_SEEK_TO)) {
                val duration = TtsService.getAudioDuration()
                // Positions of zero or more are used as absolute values. Both branches are clamped
                // against the clip duration before seeking.
                val position = if (pos >= 0) {
                    pos.toInt()
                } else {
                    // Negative positions encode a delta relative to the current position
                    val delta = (pos - -4611686018427387904L).toInt()
                    delta + TtsService.getCurrentAudioPosition().also {
                        Logger.debug("onSeekTo: currentPos[$it] delta[$delta]")
                    }
                }.let { PositionUtil.clamp(it, duration) }

                Logger.debug("onSeekTo(position[$position] duration[$duration]")

                TtsService.seekTo(position)
                // Only the position changes; the state stays as it is, so a seek while paused
                // stays paused.
                updatePlaybackState(position = position.toLong())
            } else {
                Logger.warning("Cannot seek while $currentStateName")
            }
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            Logger.debug("onCustomAction(action[$action], extras[$extras])")

            when (action) {
                // The extras are parsed the same way as in onPlayFromUri, but only the metadata
                // part is applied; the parsed position is not used.
                CUSTOM_ACTION_UPDATE_METADATA -> {
                    val startParams = with(extras ?: Bundle.EMPTY) {
                        StartParams(
                            this.getLong(KEY_START_PARAM_POSITION, 0),
                            this.getBundle(KEY_START_PARAM_METADATA)?.let { bundle ->
                                Parcel.obtain().let { parcel ->
                                    try {
                                        parcel.writeBundle(bundle)
                                        parcel.setDataPosition(0)
                                        MediaMetadataCompat.CREATOR.createFromParcel(parcel)
                                    } finally {
                                        parcel.recycle()
                                    }
                                }
                            }
                        )
                    }
                    startParams.metadata?.let {
                        updateMetadata(it)
                    }
                }
                else -> {
                    Logger.warning("Unhandled custom action [$action]")
                }
            }
        }
    }

    /**
     * Every client, whatever its package or uid, gets the same root with no extras.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot {
        return MediaBrowserServiceCompat.BrowserRoot(MEDIA_BROWSER_ROOT_EMPTY, null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>?>
    ) {
        result.sendResult(mutableListOf())
    }

    override fun onBind(intent: Intent?): IBinder? {
        Logger.debug("onBind(intent[$intent])")

        return super.onBind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug("onStartCommand(intent[$intent], flags[$flags], startId[$startId])")

        when (val action = intent?.action) {
            AudioService.INTENT_ACTION_START_FOREGROUND -> {
                // The notification is built on every matching start command, but startForeground
                // is called only when isForeground goes from false to true.
                val notification = notificationManager.buildNotification()

                if (!isForeground.getAndSet(true)) {
                    startForeground(
                        notificationManager.notificationId,
                        notification
                    )
                }
            }
            else ->
                Logger.warning("Unhandled action[$action]")
        }

        // The returned value comes from the base class, so the restart policy is left to
        // MediaBrowserServiceCompat.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.debug("onTaskRemoved(rootIntent[$rootIntent])")

        super.onTaskRemoved(rootIntent)

        // Stops the audio and leaves the foreground when the app's task is removed; audio focus
        // and the published playback state are not changed here.
        TtsService.stopAudioOnly()
        if (isForeground.getAndSet(false)) {
            stopForeground(true)
        }
    }
}
