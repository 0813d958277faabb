package se.synenia.media.reader.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Data that outlives an activity's instances: one object per key, made with its no-argument
 * constructor on first use and then given to every instance (after a re-creation too) for the
 * life of the process.
 */
public final class ActivityLifecycleIndependentDataCache {
    private static final Map<Class<?>, Object> DATA = new HashMap<>();

    private ActivityLifecycleIndependentDataCache() {
    }

    /**
     * The data of type under key; the activity asking does not bound its life.
     */
    public static synchronized <T> T ensure(Activity activity, Class<?> key, Class<T> type) {
        Object data = DATA.get(key);
        if (!type.isInstance(data)) {
            try {
                data = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " needs a no-argument constructor", e);
            }
            DATA.put(key, data);
        }
        return type.cast(data);
    }
}
