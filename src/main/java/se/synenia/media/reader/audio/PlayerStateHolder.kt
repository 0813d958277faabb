/*
 * Keeps one app-wide record of the playback state, issue, article and audio data, and publishes
 * every change to subscribers. When the object is first used it connects to the media browser
 * service and maps each session playback state onto a local state, which is merged into the
 * record. UI commands check the current state, then go through the media controller's transport
 * controls. Starting playback first fetches the article's audio info from the repository, then
 * plays its URL and records the new details. A nested listener fetches the article thumbnail and
 * sends it back to the session as updated metadata.
 */
package se.synenia.media.reader.audio

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.seconds
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media
import se.synenia.media.audio.service.AudioService
import se.synenia.media.audio.service.AudioServiceConnection
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.service.ThumbnailFetchService
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.tts.TtsService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

object PlayerStateHolder {
    /**
     * Starts as Released. All writes go through updateDetails, which swaps this value and then
     * emits it, so the stored value and the stream stay in step.
     */
    private val details = AtomicReference(PlaybackDetails(PlaybackState.Released))
    private val updatesStream = BehaviorSubject.create<PlaybackDetails>()
    /**
     * Holds the pending audio-info request. startPlayback disposes it first, so an earlier, slower
     * request cannot start playback after a newer one. It starts disposed, so the first dispose
     * does nothing.
     */
    private var articleAudioDisposable: Disposable = Disposables.disposed()

    // Init these with no-ops in case they are accessed before they are assigned
    private var serviceDisposable: Disposable = Disposables.disposed()
    private val connection: AudioServiceConnection

    init {
        val context = SyneniaReaderApplication.getContext()
        connection = AudioServiceConnection(context)
        // Seeds the subject with the initial Released details, so any subscriber gets a current
        // value at once.
        updatesStream.onNext(details.get())
        // Each session state from the service is translated and merged into details by the
        // PlaybackState.updateDetails extension below.
        serviceDisposable = connection.playbackStates.hide().subscribe {
            it.getTranslatedState().updateDetails()
        }

        Log.d("MediaBrowserCompat", "Connecting to a MediaBrowserService.")
        connection.mediaBrowser.connect()
    }

    /**
     * Merge rule: moving from an active to an inactive state replaces the whole record with one
     * that holds only the new state, dropping issue, article and audio data. Any other change
     * keeps those and swaps the state only.
     */
    private fun PlaybackState.updateDetails() = details.get().let {
        if (it.state.active && !this.active) {
            // When the playback is stopped we reset all settings.
            updateDetails(PlaybackDetails(this))
        } else {
            if (!it.state.active && this.active) {
                // Here playback became active without startPlayback having filled in issue and
                // article. Only the state is copied, and the warning is logged.
                Timber.w("Starting playback should also fill in all details")
            }
            updateDetails(it.copy(state = this))
        }
    }

    /**
     * While the latest update is Playing, this emits a timing sample every second on the
     * computation scheduler. switchMap drops the ticker as soon as a non-playing update arrives,
     * so nothing is emitted while paused or stopped.
     */
    val playerTimingUpdates: Observable<PlaybackTiming>
        get() = playerUpdates.switchMap {
            if (it.state == PlaybackState.Playing) {
                // 1.seconds.inWholeSeconds is 1 and coerceAtLeast(0) keeps it at 1, so the first
                // tick comes after one second and then every second.
                Observable.interval(
                    1.seconds.inWholeSeconds.coerceAtLeast(0),
                    1.seconds.inWholeSeconds.coerceAtLeast(0),
                    TimeUnit.SECONDS,
                    Schedulers.computation()
                )
            } else {
                Observable.empty<Long>()
            }
        }.map {
            val currentPos = TtsService.getCurrentAudioPosition()
            // Duration comes from the stored details when getDuration returns non-null, otherwise
            // from the TTS engine. The position always comes from TtsService.
            PlaybackTiming(
                details.get().getDuration() ?: TtsService.getAudioDuration().toLong(),
                currentPos.toLong()
            )
        }

    val playerUpdates: Observable<PlaybackDetails>
        get() = updatesStream.hide()

    /**
     * Acts only when Playing. If the browser has no controller yet, the command is logged and
     * dropped.
     */
    fun pause() = details.get().let {
        if (it.state == PlaybackState.Playing) {
            val mediaController = connection.mediaController
            if (mediaController != null) {
                mediaController.transportControls.pause()
            } else {
                Timber.w("Cannot pause without MediaController")
            }
        } else {
            Timber.w("Trying to pause while ${it.state}")
        }
    }

    /**
     * Unlike pause and stop, this goes through connection.resume rather than the transport
     * controls.
     */
    fun resume() = details.get().let {
        if (it.state == PlaybackState.Paused) {
            connection.resume()
        } else {
            Timber.w("Trying to resume while ${it.state}")
        }
    }

    /**
     * Resumes only when the record is paused on this same issue and article. Any other case
     * restarts from the beginning through startPlayback.
     */
    fun startOrResume(issue: Issue, article: Article) = details.get().let {
        if (it.isPausedSame(issue, article)) {
            connection.resume()
        } else {
            startPlayback(issue, article)
        }
    }

    fun startPlayback(issue: Issue, article: Article) {
        articleAudioDisposable.dispose()
        articleAudioDisposable = RepositoryFactory.obtainRepo().getArticleAudio(issue.id, article.id)
            .observeOn(Schedulers.computation())
            .subscribe({
                // Only a success result starts playback. A failure result is logged with its
                // error, and stream errors are logged by the second handler.
                if (it.indicatesSuccess()) {
                    // Runs alongside playback start. The bitmap arrives later through
                    // ThumbnailFetcher.onThumbnailFetched.
                    ThumbnailFetcher.fetchThumbnail(issue, article)
                    val metadata = MediaMetadataCompat.Builder().fromIssueArticle(issue, article).build()

                    val playUri = Uri.parse(it.data.url)

                    val mediaController = connection.mediaController
                    if (mediaController != null) {
                        // Start position 0 and a copy of the metadata bundle are passed as the
                        // playFromUri extras.
                        val args = Bundle().apply {
                            putLong(
                                "start.POSITION",
                                0
                            )
                            putBundle(
                                "start.METADATA",
                                Bundle(metadata.bundle)
                            )
                        }
                        mediaController.transportControls.playFromUri(playUri, args)
                    } else {
                        Timber.w("Cannot start without MediaController")
                    }

                    // Recorded as Playing right away, before the session reports its own state.
                    // Later session states keep this issue, article and audio data unless playback
                    // goes inactive.
                    updateDetails(PlaybackDetails(PlaybackState.Playing, issue, article, it.data))
                } else {
                    Timber.e(it.error, "Failed to retrieve article audio info")
                }
            }, {
                Timber.e(it, "Failed to retrieve article audio info")
            })
    }

    /**
     * Unlike pause, stop acts in any active state.
     */
    fun stop() = details.get().let {
        if (it.state.active) {
            val mediaController = connection.mediaController
            if (mediaController != null) {
                mediaController.transportControls.stop()
            } else {
                Timber.w("Cannot stop without MediaController")
            }
        } else {
            Timber.w("Trying to stop while ${it.state}")
        }
    }

    /**
     * Stores the new details before emitting them, so a subscriber that reads details.get() while
     * reacting sees the new value. The returned previous value is ignored by the callers.
     */
    private fun updateDetails(details: PlaybackDetails) = this.details.getAndSet(details).also { updatesStream.onNext(details) }

    /**
     * One listener serves every fetch, so each result is matched against the article that is
     * current when it arrives.
     */
    object ThumbnailFetcher : ThumbnailFetchService.BitmapListener {
        fun fetchThumbnail(issue: Issue, article: Article) {
            val thumbnailId = getThumbnailId(issue, article)
            // Articles without an image hash get no fetch, and their session metadata stays
            // without art.
            if (thumbnailId != null) {
                ThumbnailFetchService.fetchThumbnail(
                    issue.identifier,
                    Media(thumbnailId, "image/jpeg", 0L),
                    this
                )
            }
        }

        /**
         * A bitmap for an article that is no longer current is dropped, because its media id must
         * equal the current article's thumbnail id. A matching one is added under the display
         * icon, art and album art keys, and the metadata is sent to the service as a custom
         * action.
         */
        override fun onThumbnailFetched(issueIdentifier: IssueIdentifier?, mediaId: String?, bitmap: Bitmap?) {
            bitmap?.toCompatibleMediaArt()?.let { mediaArt ->
                details.get().let {
                    if (it.issue != null && it.article != null) {
                        val thumbnailId = getThumbnailId(it.issue, it.article)
                        if (thumbnailId != null && mediaId == thumbnailId) {
                            val metadata = MediaMetadataCompat.Builder()
                                .fromIssueArticle(it.issue, it.article)
                                .putBitmap(
                                    MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
                                    mediaArt
                                )
                                .putBitmap(
                                    MediaMetadataCompat.METADATA_KEY_ART,
                                    mediaArt
                                )
                                .putBitmap(
                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                    mediaArt
                                )
                                .build()

                            val mediaController = connection.mediaController
                            if (mediaController != null) {
                                val args = Bundle().apply {
                                    putLong(
                                        "start.POSITION",
                                        0
                                    )
                                    putBundle(
                                        "start.METADATA",
                                        Bundle(metadata.bundle)
                                    )
                                }
                                mediaController.transportControls.sendCustomAction(AudioService.CUSTOM_ACTION_UPDATE_METADATA, args)
                            } else {
                                Timber.w("Cannot update metadata without MediaController")
                            }
                        }
                    }
                }
            }
        }

        /**
         * The hash of the article's image data in the issue. It is null when the article info or
         * its image data is absent.
         */
        private fun getThumbnailId(issue: Issue, article: Article) =
            issue.getArticleInfo(article.id)?.imageData?.hash

        override fun onThumbnailFetchFailed(issueIdentifier: IssueIdentifier?) {
            Timber.d("Failed to load Article thumbnail with $issueIdentifier")
        }
    }
}
