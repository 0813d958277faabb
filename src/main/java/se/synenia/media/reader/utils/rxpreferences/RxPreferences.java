/*
 * Exposes a SharedPreferences boolean key as a value that can be read now or followed as an RxJava
 * Observable. getBoolean binds the key and default into a Reader lambda, and Preference reads
 * through it on every get. asObservable registers a change listener that rereads the value
 * whenever that key changes.
 */
package se.synenia.media.reader.utils.rxpreferences;

import android.content.SharedPreferences;

import io.reactivex.rxjava3.core.Observable;

/**
 * SharedPreferences values as streams.
 */
public class RxPreferences {
    private final SharedPreferences preferences;

    public RxPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Preference<Boolean> getBoolean(String key, boolean defaultValue) {
        return new Preference<>(key, () -> preferences.getBoolean(key, defaultValue));
    }

    public final class Preference<T> {
        private final String key;
        private final Reader<T> reader;

        private Preference(String key, Reader<T> reader) {
            this.key = key;
            this.reader = reader;
        }

        public T get() {
            return reader.read();
        }

        /**
         * Emits the current value, then the value after each change of the key.
         */
        public Observable<T> asObservable() {
            return Observable.create(emitter -> {
                SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, changed) -> {
                    // The listener hears every key in the file, so changes to other keys are
                    // dropped here.
                    if (key.equals(changed)) {
                        emitter.onNext(get());
                    }
                };
                preferences.registerOnSharedPreferenceChangeListener(listener);
                // Each subscription registers its own listener, and disposing that subscription
                // unregisters it.
                emitter.setCancellable(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener));
                // The current value is emitted after registering, so a change that lands between
                // the two steps still reaches the subscriber.
                emitter.onNext(get());
            });
        }
    }

    private interface Reader<T> {
        T read();
    }
}
