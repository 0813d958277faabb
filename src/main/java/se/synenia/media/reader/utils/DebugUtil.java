package se.synenia.media.reader.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import se.synenia.media.reader.Config;
import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.SyneniaReaderApplication;

/**
 * Shows what support asks for when debugging: the API address and this device's id.
 */
public class DebugUtil {
    public void openDebugSettings(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.debug_settings)
                .setMessage(context.getString(R.string.debug_info, Config.baseUrl,
                        SyneniaReaderApplication.getDeviceUuidString()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
