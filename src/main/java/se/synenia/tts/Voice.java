package se.synenia.tts;

/**
 * A text-to-speech voice, known by its engine name.
 */
public final class Voice {
    private final String name;

    public Voice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
