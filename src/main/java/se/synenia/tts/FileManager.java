package se.synenia.tts;

/**
 * Where AudioPlayer looks for the audio files it plays.
 */
public interface FileManager {
    boolean fileExists(String filePath);

    String extractToTempFile(String filePathInDefaultLocation);
}
