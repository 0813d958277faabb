package se.synenia.media.reader.audio

/** The article audio player's state; Playing and Paused are the active ones. */
enum class PlaybackState(val active: Boolean) {
    Playing(true),
    Paused(true),
    Stopped(false),
    Released(false),
}
