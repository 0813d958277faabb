/*
 * Serves the app config as an Observable that does its work on the IO scheduler. A config already
 * held in memory answers unforced requests; otherwise the repository is asked. A successful fetch
 * is kept in memory and serialized to preferences, and getAppConfig reads the stored copy back
 * lazily when the server fails.
 */
package se.synenia.media.reader.appconfigurationmanager;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.AppConfigResult;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.RepositoryFactory;
import unnamed.Logger;
import unnamed.ObjectMappersKt;

/**
 * The app config from the server, kept for when the server cannot be reached.
 */
public class AppConfigurationManager {
    /**
     * The single shared instance, reached through getInstance.
     */
    private static final AppConfigurationManager INSTANCE = new AppConfigurationManager();
    private static final String STORED_CONFIG = "app_config";

    /**
     * Volatile, so a config stored on an IO thread is visible to other threads that read it.
     */
    private volatile AppConfig appConfig;

    public static AppConfigurationManager getInstance() {
        return INSTANCE;
    }

    /**
     * The config fetched in this run unless forced (fromCache); otherwise the server's
     * (fetchedOnline); when that fails, the stored one (fromCache), else an Error.
     */
    public Observable<AppConfigResult> requestAppConfiguration(boolean force) {
        // fromCallable runs fetch again for each subscriber, on an IO thread.
        return Observable.fromCallable(() -> fetch(force)).subscribeOn(Schedulers.io());
    }

    private AppConfigResult fetch(boolean force) {
        // Read once into a local, so the null check and the returned value refer to the same
        // config.
        AppConfig current = appConfig;
        if (!force && current != null) {
            return new AppConfigResult.Success(current, false, true);
        }
        DataResult<AppConfig> result = RepositoryFactory.INSTANCE.obtainRepo().getAppConfig();
        if (result.indicatesSuccess()) {
            store(result.data);
            return new AppConfigResult.Success(result.data, true, false);
        }
        // Gives the in-memory config if there is one, for example after a forced fetch fails, and
        // otherwise the stored JSON; either way the result is marked as coming from cache.
        AppConfig stored = getAppConfig();
        return stored != null
                ? new AppConfigResult.Success(stored, false, true)
                : new AppConfigResult.Error(result.error, false, false);
    }

    private void store(AppConfig config) {
        // Memory is set first, so a serialization failure still leaves this run's config in use
        // and hasProducts updated.
        appConfig = config;
        try {
            Preferences.getPreferences().edit()
                    .putString(STORED_CONFIG, ObjectMappersKt.getObjectMapper().writeValueAsString(config))
                    .apply();
        } catch (IOException e) {
            Logger.INSTANCE.error(e, "App config not stored");
        }
        Preferences.setHasProducts(config.hasProducts());
    }

    /**
     * The last config fetched, or null when there has never been one.
     */
    public AppConfig getAppConfig() {
        if (appConfig == null) {
            String json = Preferences.getPreferences().getString(STORED_CONFIG, null);
            try {
                // Unreadable JSON is logged and leaves the field null, so a later call tries the
                // stored string again.
                appConfig = json == null ? null : ObjectMappersKt.getObjectMapper().readValue(json, AppConfig.class);
            } catch (IOException e) {
                Logger.INSTANCE.error(e, "Stored app config unreadable");
            }
        }
        return appConfig;
    }
}
