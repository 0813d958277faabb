package se.synenia.tts;

import android.content.Context;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.SettingsModel;

/**
 * The app's one audio output: clips (article audio) through an {@link AudioPlayer}, speech through
 * {@link TextToSpeech}. Everything is static. Nothing plays or speaks before {@link #init} has
 * given it a context; until then the position and duration are 0, and the language and speech
 * rate are kept for later.
 */
public final class TtsService {
    private static final List<TtsAudioEndListener> audioEndListeners = new CopyOnWriteArrayList<>();
    private static Context context;
    private static AudioPlayer audioPlayer;
    private static TextToSpeech textToSpeech;
    private static boolean speechReady;
    private static Locale language;
    private static float speechRate = 1f;
    private static final Map<String, Runnable> utteranceEnds = new ConcurrentHashMap<>();
    private static int utterances;

    private TtsService() {
    }

    /**
     * Keeps the application context of the first caller; later calls change nothing.
     */
    public static synchronized void init(Context context) {
        if (TtsService.context == null) {
            TtsService.context = context.getApplicationContext();
            audioPlayer = new AudioPlayer(TtsService.context);
        }
    }

    public static void addAudioEndListener(TtsAudioEndListener listener) {
        audioEndListeners.add(listener);
    }

    public static void removeAudioEndListener(TtsAudioEndListener listener) {
        audioEndListeners.remove(listener);
    }

    /**
     * Plays {@code uri} from {@code positionMs}, cutting off any clip still playing. Every listener
     * is told {@code id} when the clip ends or is cut off. With {@code wait} it returns only then.
     */
    public static void play(String id, Uri uri, long positionMs, boolean wait) {
        AudioPlayer player = player();
        if (player == null) {
            return;
        }
        float start = positionMs / 1000f;
        // The player sets the data source before it stops the previous clip, so it is stopped first.
        player.stop();
        player.play(uri, start, wait, wasCancelled -> {
            for (TtsAudioEndListener listener : audioEndListeners) {
                listener.onAudioEnd(id, uri.toString(), start, -1f, wasCancelled);
            }
        });
    }

    public static void pausePlayback() {
        AudioPlayer player = player();
        if (player != null) {
            player.pause();
        }
    }

    public static void resumePlayback() {
        AudioPlayer player = player();
        if (player != null) {
            player.resume();
        }
    }

    public static void stopAudioOnly() {
        AudioPlayer player = player();
        if (player != null) {
            player.stop();
        }
    }

    public static void seekTo(int positionMs) {
        AudioPlayer player = player();
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    /** The clip's position in ms. */
    public static int getCurrentAudioPosition() {
        AudioPlayer player = player();
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** The clip's duration in ms. */
    public static int getAudioDuration() {
        AudioPlayer player = player();
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Sets the speech language from a BCP 47 tag such as "sv-SE".
     */
    public static synchronized void setLanguage(String languageTag) {
        language = languageTag == null ? null : Locale.forLanguageTag(languageTag);
        speech();
        applySpeechSettings();
    }

    /** 1 is the normal rate, 2 twice as fast. */
    public static synchronized void setSpeechRate(float rate) {
        speechRate = rate;
        speech();
        applySpeechSettings();
    }

    /**
     * Speaks the text after what is already queued; onDone runs, on the engine's thread, once it
     * has all been said. A stopped utterance never calls it.
     */
    public static synchronized void speak(String text, Runnable onDone) {
        TextToSpeech speech = speech();
        if (speech != null) {
            String id = "utterance-" + (++utterances);
            utteranceEnds.put(id, onDone);
            speech.speak(text, TextToSpeech.QUEUE_ADD, null, id);
        }
    }

    /** Stops speaking; a clip goes on. */
    public static synchronized void stopTtsOnly() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    private static synchronized AudioPlayer player() {
        return audioPlayer;
    }

    /**
     * The speech engine, made on first use once there is a context. The language and rate set
     * before the engine is ready are applied when it is.
     */
    private static synchronized TextToSpeech speech() {
        if (textToSpeech == null && context != null) {
            textToSpeech = new TextToSpeech(context, status -> {
                synchronized (TtsService.class) {
                    speechReady = status == TextToSpeech.SUCCESS;
                    applySpeechSettings();
                }
            });
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    Runnable onDone = utteranceEnds.remove(utteranceId);
                    if (onDone != null) {
                        onDone.run();
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    utteranceEnds.remove(utteranceId);
                }

                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    utteranceEnds.remove(utteranceId);
                }
            });
            // An engine may report before the constructor returns.
            applySpeechSettings();
        }
        return textToSpeech;
    }

    private static synchronized void applySpeechSettings() {
        if (textToSpeech != null && speechReady) {
            if (language != null) {
                textToSpeech.setLanguage(language);
            }
            // The voice chosen in the settings, when the engine has it.
            Voice chosen = SettingsModel.getInstance().getVoice();
            if (chosen != null && textToSpeech.getVoices() != null) {
                for (android.speech.tts.Voice voice : textToSpeech.getVoices()) {
                    if (voice.getName().equals(chosen.getName())) {
                        textToSpeech.setVoice(voice);
                    }
                }
            }
            textToSpeech.setSpeechRate(speechRate);
        }
    }
}
