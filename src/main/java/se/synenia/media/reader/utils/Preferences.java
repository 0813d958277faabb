/*
 * Static getters and setters over the private SharedPreferences file named reader, looked up
 * through the application context on every call. Every write here uses apply, which stores
 * asynchronously, except setCurrentPurchase, which uses commit. The user and the current purchase
 * are stored as JSON through the shared object mapper, and the purchase is also kept parsed in
 * memory next to the JSON it came from.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import se.synenia.domain.model.User;
import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import unnamed.Logger;
import unnamed.ObjectMappersKt;

/**
 * The app's settings and small stored values, in one SharedPreferences file.
 */
public final class Preferences {
    private static final String SHOW_TRANSFER_FAVORITES = "show_transfer_favorites";

    private Preferences() {
    }

    public static SharedPreferences getPreferences() {
        return SyneniaReaderApplication.getContext().getSharedPreferences("reader", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    public static int getSpeechRate() {
        // 50 is returned while no rate has been stored.
        return getPreferences().getInt("speech_rate", 50);
    }

    public static void setSpeechRate(int rate) {
        edit().putInt("speech_rate", rate).apply();
    }

    /**
     * The device's push token. No push service is here: a stand-in token is made on first use and
     * kept.
     */
    public static synchronized String getFirebaseInstanceId() {
        String token = getPreferences().getString("push_token", null);
        if (token == null) {
            token = "push-" + UUID.randomUUID();
            edit().putString("push_token", token).apply();
        }
        return token;
    }

    public static boolean hasAppStartedBefore() {
        return getPreferences().getBoolean("app_started_before", false);
    }

    public static void setAppStartedBefore(boolean started) {
        edit().putBoolean("app_started_before", started).apply();
    }

    public static void setShowTransferFavorites(boolean show) {
        edit().putBoolean(SHOW_TRANSFER_FAVORITES, show).apply();
    }

    /**
     * The signed-in user, or an empty (not valid) user.
     */
    public static User getUser() {
        String json = getPreferences().getString("user", null);
        if (json != null) {
            try {
                // An unreadable stored user is logged and falls through to an empty User, the same
                // result as no stored user.
                return ObjectMappersKt.getObjectMapper().readValue(json, User.class);
            } catch (IOException e) {
                Logger.INSTANCE.error(e, "Stored user unreadable");
            }
        }
        return new User();
    }

    public static void setUser(User user) {
        try {
            // A null user stores null under the key, which SharedPreferences treats as removing
            // it, so getUser then returns an empty User.
            edit().putString("user", user == null ? null : ObjectMappersKt.getObjectMapper().writeValueAsString(user)).apply();
        } catch (IOException e) {
            Logger.INSTANCE.error(e, "User not stored");
        }
    }

    /**
     * Days after which downloaded issues are deleted; -1 means never.
     */
    public static int getAutoDeleteDays() {
        return getPreferences().getInt("auto_delete_days", -1);
    }

    public static void setAutoDeleteDays(int days) {
        edit().putInt("auto_delete_days", days).apply();
    }

    public static int getTopbarColor() {
        return ContextCompat.getColor(SyneniaReaderApplication.getContext(), R.color.primary);
    }

    public static boolean notificationsActivated() {
        return getPreferences().getBoolean("notifications_activated", false);
    }

    public static void setNotificationsActivated(boolean activated) {
        edit().putBoolean("notifications_activated", activated).apply();
    }

    /**
     * Whether the last app config offered in-app products.
     */
    public static boolean hasProducts() {
        return getPreferences().getBoolean("has_products", false);
    }

    public static void setHasProducts(boolean hasProducts) {
        edit().putBoolean("has_products", hasProducts).apply();
    }

    /**
     * The signed-in user's access token, or "" when nobody is signed in.
     */
    public static String getPrenlyToken() {
        return getPreferences().getString("access_token", "");
    }

    public static void setPrenlyToken(String token) {
        // Null is stored as an empty string, the value that means nobody is signed in.
        edit().putString("access_token", token == null ? "" : token).apply();
    }

    /**
     * Values sent with every analytics event.
     */
    public static Map<String, String> getGlobalEventData() {
        // logged_in is derived from whether a token is stored, as the string true or false.
        return Collections.singletonMap("logged_in", getPrenlyToken().isEmpty() ? "false" : "true");
    }

    /**
     * The parsed purchase and the JSON it was parsed from. Both are read and written only inside
     * the two synchronized purchase methods, under the class lock.
     */
    private static String currentPurchaseJson;
    private static se.synenia.media.reader.utils.billing.BillingModel currentPurchase;

    /**
     * The purchase in progress, or an empty model. Changes to the returned model last while the
     * stored purchase stays the same; setCurrentPurchase stores one.
     */
    public static synchronized se.synenia.media.reader.utils.billing.BillingModel getCurrentPurchase() {
        String json = getPreferences().getString("current_purchase", null);
        // Re-parses only when nothing is cached or the stored JSON differs from the cached JSON.
        // Repeated calls therefore return the same object, and in-place changes to it survive.
        if (currentPurchase == null || !java.util.Objects.equals(json, currentPurchaseJson)) {
            currentPurchase = null;
            if (json != null) {
                try {
                    currentPurchase = ObjectMappersKt.getObjectMapper().readValue(json, se.synenia.media.reader.utils.billing.BillingModel.class);
                } catch (IOException e) {
                    Logger.INSTANCE.error(e, "Stored purchase unreadable");
                }
            }
            if (currentPurchase == null) {
                // Missing or unreadable JSON yields an empty model. It is cached against that same
                // stored JSON, so it is not parsed again on each call.
                currentPurchase = new se.synenia.media.reader.utils.billing.BillingModel(null, null, null);
            }
            currentPurchaseJson = json;
        }
        return currentPurchase;
    }

    public static synchronized void setCurrentPurchase(se.synenia.media.reader.utils.billing.BillingModel purchase) {
        try {
            // A serialization failure throws before anything is written, leaving both the store
            // and the cache unchanged.
            String json = ObjectMappersKt.getObjectMapper().writeValueAsString(purchase);
            // commit writes synchronously on this thread. The cache is updated only after the
            // write.
            getPreferences().edit().putString("current_purchase", json).commit();
            currentPurchase = purchase;
            currentPurchaseJson = json;
        } catch (IOException e) {
            Logger.INSTANCE.error(e, "Purchase not stored");
        }
    }
}
