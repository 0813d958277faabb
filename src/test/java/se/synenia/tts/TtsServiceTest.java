package se.synenia.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {
    @Test
    public void aLanguageSetBeforeTheEngineIsReadyIsAppliedWhenItIs() {
        TtsService.init(RuntimeEnvironment.getApplication());
        TtsService.setLanguage("sv-SE");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("sv", "SE"), speech.getCurrentLanguage());
    }
}
