package se.synenia.tts;

/**
 * Told when a clip that {@link TtsService#play} started ends or is cut off.
 */
public interface TtsAudioEndListener {
    /**
     * @param id      the id given to play
     * @param path    the clip's URI as a string
     * @param start   where the clip started, in seconds
     * @param end     where it was set to end, in seconds; -1 for the end of the file
     * @param stopped true if it was stopped or superseded before its end
     */
    void onAudioEnd(String id, String path, float start, float end, boolean stopped);
}
