/*
 * Helpers for the player holder: one fills session metadata from an issue and article, one maps
 * session playback codes onto the app's four states, and one reshapes a bitmap for use as media
 * art.
 */
package se.synenia.media.reader.audio

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue

internal fun MediaMetadataCompat.Builder.fromIssueArticle(
    issue: Issue,
    article: Article
): MediaMetadataCompat.Builder = this.apply {
    // Converts seconds to milliseconds, e.g. 90 → 90000. Uses -1 when the article has no audio or
    // no duration.
    val msDuration = article.audio?.duration?.seconds?.inWholeMilliseconds ?: -1L

    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, article.name)
    putString(MediaMetadataCompat.METADATA_KEY_TITLE, article.name)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, issue.name)
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, issue.name)
    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, msDuration)
}

/**
 * Buffering and skipping count as Playing, while connecting and error count as Stopped. STATE_NONE
 * and any other code fall to Released.
 */
internal fun PlaybackStateCompat.getTranslatedState() = when (state) {
    PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_FAST_FORWARDING, PlaybackStateCompat.STATE_REWINDING, PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> PlaybackState.Playing
    PlaybackStateCompat.STATE_PAUSED -> PlaybackState.Paused
    PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.STATE_CONNECTING -> PlaybackState.Stopped

    else -> PlaybackState.Released
}

/**
 * The square side is the shorter edge, e.g. 800×600 → 600×600. With dedicatedDrawable true the
 * input bitmap is recycled, so callers must not reuse it.
 */
fun Bitmap.toCompatibleMediaArt(dedicatedDrawable: Boolean = true): Bitmap {
    // On Android 10 to 12 the media art is cropped to a centered square.
    return if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        ThumbnailUtils.extractThumbnail(
            this,
            min(this.width, this.height),
            min(this.width, this.height),
            if (dedicatedDrawable) ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            else 0
        )
    }
    else this
}
