package se.synenia.media.reader.utils;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.thread.Dispatch;

/**
 * Shows a message at the bottom of the activity in front; callable from any thread.
 */
public final class SnackBarHelper {
    private SnackBarHelper() {
    }

    public static void showSnackBar(String text) {
        showSnackBar(text, Snackbar.LENGTH_LONG);
    }

    public static void showSnackBar(String text, int durationMs) {
        Dispatch.async.main(() -> {
            Activity activity = SyneniaReaderApplication.getCurrentActivity();
            if (activity != null) {
                Snackbar.make(activity.findViewById(android.R.id.content), text, durationMs).show();
            }
        });
    }
}
