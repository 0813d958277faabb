/*
 * Registers a voice with Robolectric's ShadowTextToSpeech, picks it in SettingsModel, then
 * initialises TtsService and sets the sv-SE language. The test makes the engine ready by calling
 * its captured OnInitListener with SUCCESS by hand. After that, both the locale and the chosen
 * voice must be applied to the TextToSpeech instance.
 */
package se.synenia.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.SettingsModel;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {
    @Test
    public void theLanguageAndTheChosenVoiceAreAppliedWhenTheEngineIsReady() {
        ShadowTextToSpeech.addVoice(new android.speech.tts.Voice("sv-se-x-b", new Locale("sv", "SE"),
                android.speech.tts.Voice.QUALITY_NORMAL, android.speech.tts.Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        SettingsModel.getInstance().setVoice(new Voice("sv-se-x-b"));
        TtsService.init(RuntimeEnvironment.getApplication());
        // The language is set before the engine reports ready, so the check below shows it still
        // takes effect once onInit runs.
        TtsService.setLanguage("sv-SE");
        // getLastTextToSpeechInstance finds the engine created by init, so this lookup must come
        // after init.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("sv", "SE"), speech.getCurrentLanguage());
        assertEquals("sv-se-x-b", speech.getCurrentVoice().getName());
    }
}
