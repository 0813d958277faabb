package se.synenia.media.reader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.UUID;

import se.synenia.media.reader.FlavorConfigHolder;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.utils.Preferences;

public class SyneniaReaderApplication extends Application {
    private static Context context;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Analytics.init(this, FlavorConfigHolder.INSTANCE.getFlavorConfig().getAnalyticsReporterConfigurations());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * This installation's id, made on first use and kept.
     */
    public static synchronized String getDeviceUuidString() {
        SharedPreferences preferences = Preferences.getPreferences();
        String uuid = preferences.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The activity last resumed, or null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
