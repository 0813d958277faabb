/*
 * The voice name is kept under the "tts_voice" preference key. getVoice builds a new Voice from it
 * on each call. setVoice writes the name with apply and then pushes a VoiceEvent to everyone
 * currently subscribed to getVoiceEvents.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.tts.Voice;

/**
 * The text-to-speech voice the user chose, kept in the app's preferences.
 */
public final class SettingsModel {
    private static final SettingsModel INSTANCE = new SettingsModel();
    private static final String VOICE = "tts_voice";

    private final PublishSubject<VoiceEvent> voiceStored = PublishSubject.create();

    private SettingsModel() {
    }

    public static SettingsModel getInstance() {
        return INSTANCE;
    }

    /**
     * The stored voice (null when none was chosen) on subscribe, then each voice stored.
     */
    public Observable<VoiceEvent> getVoiceEvents() {
        // getVoice runs when this method is called, not when a subscriber subscribes, so a later
        // subscription to the same Observable first gets the voice read back then.
        return voiceStored.startWithItem(new VoiceEvent(getVoice()));
    }

    public Voice getVoice() {
        String name = Preferences.getPreferences().getString(VOICE, null);
        return name == null ? null : new Voice(name);
    }

    public void setVoice(Voice voice) {
        // voice must not be null, since getName is called on it.
        Preferences.getPreferences().edit().putString(VOICE, voice.getName()).apply();
        voiceStored.onNext(new VoiceEvent(voice));
    }

    public static final class VoiceEvent {
        private final Voice voice;

        VoiceEvent(Voice voice) {
            this.voice = voice;
        }

        public Voice getVoice() {
            return voice;
        }
    }
}
