/*
 * Pairs a playback state with the issue, article and audio involved. It answers whether a given
 * issue and article match, optionally only in the paused or playing state.
 */
package se.synenia.media.reader.audio

import java.util.concurrent.TimeUnit

import se.synenia.domain.model.Article
import se.synenia.domain.model.ArticleAudio
import se.synenia.domain.model.Issue

data class PlaybackDetails(
        val state: PlaybackState,
        val issue: Issue? = null,
        val article: Article? = null,
        val articleAudio: ArticleAudio? = null,
) {
    fun isPausedSame(issue: Issue? = null, article: Article? = null) =
            this.state == PlaybackState.Paused && isSameArticle(issue, article)

    fun isPlayingSame(issue: Issue? = null, article: Article? = null) =
            this.state == PlaybackState.Playing && isSameArticle(issue, article)

    /**
     * Converts the audio duration from seconds to milliseconds; yields null when there is no audio
     * or no duration.
     */
    fun getDuration() = articleAudio?.duration?.let { TimeUnit.SECONDS.toMillis(it.toLong()) }

    /**
     * Both parameters default to null, so calling with no arguments matches only details that have
     * no issue and no article.
     */
    fun isSameArticle(issue: Issue? = null, article: Article? = null) =
            this.issue == issue && this.article == article
}
