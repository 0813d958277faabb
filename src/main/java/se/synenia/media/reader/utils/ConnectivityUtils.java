/*
 * Reports whether the active network, taken from the system ConnectivityManager through the
 * application context, is connected. With no manager or no active network it answers false.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.synenia.media.reader.activity.SyneniaReaderApplication;

public final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    public static boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) SyneniaReaderApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
