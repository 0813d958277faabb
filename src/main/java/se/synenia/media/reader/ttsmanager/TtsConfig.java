/*
 * Exposes, from the flavour configuration in FlavorConfigHolder, whether the voice selection page
 * is shown.
 */
package se.synenia.media.reader.ttsmanager;

import se.synenia.media.reader.FlavorConfigHolder;

/**
 * The flavour's text-to-speech options.
 */
public final class TtsConfig {
    private TtsConfig() {
    }

    public static boolean isVoiceSelectPageEnabled() {
        return FlavorConfigHolder.INSTANCE.getFlavorConfig().getShowVoiceSelectPage();
    }
}
