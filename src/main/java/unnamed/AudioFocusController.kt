/*
 * Handles audio focus for a media session by mapping focus changes onto a MediaControllerCompat's
 * transport controls. init looks up the system AudioManager and builds audio attributes marked as
 * speech content with media usage. The single focusChangeListener turns each focus change into
 * play, stop or pause. abandon releases a given focus request through AudioManagerCompat and
 * returns its result code. currentRequest starts out holding null.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import java.util.concurrent.atomic.AtomicReference

internal class AudioFocusController(context: Context, private val mediaController: MediaControllerCompat) {
    val audioManager: AudioManager?
    val audioAttributes: AudioAttributesCompat
    /**
     * Created once per controller. Being an inner class, it reaches mediaController directly.
     */
    val focusChangeListener: AudioManager.OnAudioFocusChangeListener = FocusChangeListener()
    /**
     * Starts as null. AtomicReference lets the held request be read and swapped from any thread.
     */
    val currentRequest = AtomicReference<AudioFocusRequestCompat>()

    init {
        // The non-null cast throws if the service lookup yields null, so a constructed controller
        // has audioManager set.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioAttributes = AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()
    }

    fun abandon(focusRequest: AudioFocusRequestCompat): Int {
        // AudioManagerCompat abandons the request, or by listener before API 26. The AudioManager
        // result code is returned.
        return if (audioManager == null) {
            // Reached only when audioManager is null. No release is tried in that case.
            throw IllegalArgumentException("AudioManager must not be null")
        } else {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        }
    }

    /*
        Reacts to audio focus changes by pausing, resuming or stopping playback
     */
    private inner class FocusChangeListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            // Codes other than the four named ones are logged as "Unknown" but still reach the
            // dispatch below.
            Logger.d(
                "onAudioFocusChange(focusChange["
                        + when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> "Gain"
                    AudioManager.AUDIOFOCUS_LOSS -> "Loss"
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "Loss Transient"
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "Loss Transient Can Duck"
                    else -> "Unknown"
                }
                        + "])"
            )
            val playbackController = mediaController.transportControls
            // Gaining focus resumes playback and a permanent loss stops it. Both transient losses
            // pause, so a duck request also pauses instead of lowering volume. Any other code does
            // nothing.
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> playbackController.play()
                AudioManager.AUDIOFOCUS_LOSS -> playbackController.stop()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> playbackController.pause()
            }
        }
    }
}
