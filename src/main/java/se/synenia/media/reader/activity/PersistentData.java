package se.synenia.media.reader.activity;

import se.synenia.domain.model.AppConfig;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;

/**
 * Data a screen keeps across its own re-creation. Without a config of its own it gives the last one
 * the app fetched.
 */
public class PersistentData {
    private AppConfig appConfig;

    public AppConfig getAppConfig() {
        return appConfig != null ? appConfig : AppConfigurationManager.getInstance().getAppConfig();
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
