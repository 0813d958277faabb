/*
 * Pairs a duration with a position; remaining is their difference, e.g. 5000 - 1200 = 3800.
 */
package se.synenia.media.reader.audio

data class PlaybackTiming(
        val duration: Long,
        val position: Long,
) {
    val remaining
        get() = duration - position
}
