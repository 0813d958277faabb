/*
 * Keeps the mini audio player's UI state in step with the shared player through two main-thread
 * subscriptions, and both start only when startObservingAudioState is called. Playback updates
 * rebuild the whole model but keep the last remaining-time text. Timing updates replace only that
 * text. The latest playback details are kept so the control button can pause or resume. Both
 * subscriptions are disposed when the view model is cleared.
 */
package se.synenia.media.reader.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import se.synenia.domain.model.Issue
import se.synenia.domain.model.Media
import se.synenia.media.reader.audio.MiniAudioPlayer.MiniAudioPlayerModel
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import timber.log.Timber
import kotlin.time.Duration.Companion.milliseconds

class AudioPlayerViewModel : ViewModel() {
    private var audioUpdatesSubscription: Disposable? = null
    private var playbackTimingDetailsSubscription: Disposable? = null
    private val defaultRemainingTimeValue = "00:00"

    /**
     * The placeholder model gives observers a value before the first update: empty labels, not
     * playing, inactive, "00:00" and no thumbnail.
     */
    private val mutableUiState =
        MutableLiveData(MiniAudioPlayerModel("", "", false, false, defaultRemainingTimeValue, null))
    val uiState: LiveData<MiniAudioPlayerModel> = mutableUiState

    /**
     * This stays null until the first playback update arrives. While it is null,
     * controlButtonClicked only logs.
     */
    private var lastPlaybackState: PlaybackDetails? = null

    /**
     * Returns a thumbnail only when there is an issue, an article and image data for that article
     * in the issue. If any of these is missing, it returns null.
     */
    private fun createThumbnailDataObject(details: PlaybackDetails, issue: Issue?): IssueMediaThumbnail? {
        val imageHash = details.article?.let {
            issue?.getArticleInfo(it.id)?.imageData?.hash
        }

        return if (issue != null && imageHash != null) IssueMediaThumbnail(issue.identifier, Media(imageHash, "image/jpeg", 0)) else null
    }

    // Formats as HH:MM:SS when at least one hour remains, otherwise MM:SS
    private fun formatTimeRemaining(milliseconds: Long): String {
        val duration = milliseconds.milliseconds
        val hours = duration.inWholeHours
        // For an infinite duration, minutes and seconds are forced to 0. For finite values,
        // 3,725,000 ms gives 1 h, 2 min and 5 s, formatted as "01:02:05". A value of 65,000 ms
        // gives "01:05".
        val minutes = if (duration.isInfinite()) 0 else (duration.inWholeMinutes % 60).toInt()
        val seconds = if (duration.isInfinite()) 0 else (duration.inWholeSeconds % 60).toInt()

        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    fun controlButtonClicked() {
        val details = lastPlaybackState
        if (details != null) {
            // It pauses when the stored details report isPlayingSame for their own issue and
            // article. Otherwise it resumes.
            if (details.isPlayingSame(details.issue, details.article)) {
                PlayerStateHolder.pause()
            } else {
                PlayerStateHolder.resume()
            }
        } else {
            Timber.d("Playback state info missing when Mini audio player control button clicked")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Each subscription is null if observing never started. The safe calls skip it in that
        // case, and an already disposed subscription is left alone.
        if (audioUpdatesSubscription?.isDisposed == false) {
            audioUpdatesSubscription?.dispose()
        }

        if (playbackTimingDetailsSubscription?.isDisposed == false) {
            playbackTimingDetailsSubscription?.dispose()
        }
    }

    fun startObservingAudioState() {
        // The remaining time is carried over from the current state, so timing updates on the
        // other stream are not reset to "00:00" each time the playback state changes.
        audioUpdatesSubscription =
            PlayerStateHolder.playerUpdates.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ playbackDetails ->
                    mutableUiState.setValue(
                        MiniAudioPlayerModel(
                            playbackDetails.article?.name ?: "",
                            playbackDetails.issue?.name ?: "",
                            playbackDetails.state == PlaybackState.Playing,
                            playbackDetails.state.active,
                            uiState.value?.timeRemaining ?: defaultRemainingTimeValue,
                            createThumbnailDataObject(playbackDetails, playbackDetails.issue)
                        )
                    )

                    // The details are stored only after the UI model is published, so a button
                    // press acts on the state the user last saw.
                    lastPlaybackState = playbackDetails
                }, { t ->
                    Timber.e(t, "Error caught in playback state subscription")
                })

        playbackTimingDetailsSubscription =
            PlayerStateHolder.playerTimingUpdates.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ playbackTiming ->
                    if (mutableUiState.value != null) {
                        // This copies the current model, so the title, issue, flags and thumbnail
                        // set by playback updates are kept and only the remaining time changes.
                        mutableUiState.value =
                            mutableUiState.value?.copy(timeRemaining = formatTimeRemaining(playbackTiming.remaining))
                    }
                }, { t ->
                    Timber.e(t, "Error caught in playback timing info subscription")
                })

    }

    /**
     * Only playback is stopped here. The UI updates after that come through the player update
     * stream.
     */
    fun closeAudioButtonClicked() {
        PlayerStateHolder.stop()
    }
}
