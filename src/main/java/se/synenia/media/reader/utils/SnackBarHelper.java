package se.synenia.media.reader.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.thread.Dispatch;
import unnamed.Logger;

/**
 * Shows a message in a Snackbar on the activity last resumed. Callable from any thread: the
 * Snackbar is shown on the main thread.
 */
public final class SnackBarHelper {
    private SnackBarHelper() {
    }

    public static void showSnackBar(String message) {
        show(message, Snackbar.LENGTH_LONG);
    }

    /**
     * Shows the message for the given milliseconds.
     */
    public static void showSnackBar(String message, int ms) {
        show(message, ms);
    }

    private static void show(String message, int duration) {
        Dispatch.async.main(() -> {
            Activity activity = SyneniaReaderApplication.getCurrentActivity();
            View content = activity == null ? null : activity.findViewById(android.R.id.content);
            if (content == null) {
                Logger.INSTANCE.warning("No screen for the message: " + message);
                return;
            }
            Snackbar.make(content, message, duration).show();
        });
    }
}
