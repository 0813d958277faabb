/*
 * Sets up process-wide state when the app starts: a static context, the last resumed activity,
 * analytics and an event bus subscription. Failure events posted on the bus become snack bars, and
 * a per-installation id is created once and kept in the app's preferences.
 */
package se.synenia.media.reader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.UUID;

import se.synenia.domain.model.HttpError;
import se.synenia.media.reader.FlavorConfigHolder;
import se.synenia.media.reader.R;
import se.synenia.media.reader.event.AccessDeniedEvent;
import se.synenia.media.reader.event.IssueDownloadFailedEvent;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.SnackBarHelper;

public class SyneniaReaderApplication extends Application {
    /**
     * Set in onCreate; getContext returns null until then.
     */
    private static Context context;
    /**
     * Weak, so this field does not keep a finished activity alive; it starts empty, so
     * getCurrentActivity returns null until some activity resumes.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Only resumes are tracked; pausing or destroying an activity does not clear the
        // reference, which lasts until another activity resumes or the old one is
        // garbage-collected.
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
        // Registers this object, so the onEvent methods below receive the events posted on the
        // bus.
        EventBus.getDefault().register(this);
    }

    /**
     * A failed open and refused content are told on the screen the user is on.
     */
    public void onEvent(IssueDownloadFailedEvent event) {
        // An access denied error gets its own message; any other error gives the generic
        // open-failed text.
        SnackBarHelper.showSnackBar(getString(event.error instanceof HttpError.AccessDeniedError
                ? R.string.access_denied : R.string.issue_open_failed));
    }

    public void onEvent(AccessDeniedEvent event) {
        SnackBarHelper.showSnackBar(getString(R.string.access_denied));
    }

    public static Context getContext() {
        return context;
    }

    /**
     * This installation's id, made on first use and kept.
     */
    public static synchronized String getDeviceUuidString() {
        // Synchronized so two threads asking on first use cannot each create and store a different
        // id; apply updates the in-memory preferences at once, so the next call reads the same id.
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
