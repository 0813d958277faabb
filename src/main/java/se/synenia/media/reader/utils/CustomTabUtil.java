/*
 * Resolves the display name, icon and URL of a custom tab, and builds the extra HTTP headers a tab
 * request may ask for. Name and URL lookups pass the tab's key, its built-in default and a locale
 * to CustomContentCollectionUtil, which decides the result. The Context-based getUrl first takes
 * the device's primary locale through getLocale. The icon is chosen locally from a fixed
 * key-to-drawable table, and createHeaders reads login state from the given UserManager. The class
 * holds no state, so its methods can be called in any order.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import se.synenia.domain.model.CustomTab;
import se.synenia.domain.model.User;
import se.synenia.media.reader.R;
import se.synenia.media.reader.usermanager.UserManager;

import kotlin.jvm.internal.Intrinsics;

public final class CustomTabUtil
{
    /**
     * Single shared instance; the constructor is private, so no other instance can be made.
     */
    @NotNull
    public static final CustomTabUtil INSTANCE = new CustomTabUtil();

    private CustomTabUtil() { }

    @Nullable
    public final String getTabName(@NotNull CustomTab tab, @NotNull Locale locale)
    {
        Intrinsics.checkNotNullParameter(tab, "<this>");
        Intrinsics.checkNotNullParameter(locale, "locale");

        String defaultName = tab.defaultName;
        Intrinsics.checkNotNullExpressionValue(defaultName, "defaultName");
        // The collection util receives nameKey together with defaultName and the locale; whatever
        // it returns is passed straight back, which may be null as the annotation allows.
        return CustomContentCollectionUtil.INSTANCE.getString(tab.nameKey, defaultName, locale);
    }

    @NotNull
    public static final Drawable getTabIcon(@NotNull Context context, @Nullable String tabKey)
    {
        Intrinsics.checkNotNullParameter(context, "context");

        // The link icon is the result for a null key and for any key not in the switch, e.g.
        // "podcast" gives ic_tab_link.
        int resId = R.drawable.ic_tab_link;
        if (tabKey != null) {
            switch (tabKey) {
                case "cart":
                    resId = R.drawable.ic_tab_cart;
                    break;
                case "contact":
                    resId = R.drawable.ic_tab_contact;
                    break;
                case "list":
                    resId = R.drawable.ic_tab_list;
                    break;
                case "news":
                    resId = R.drawable.ic_tab_news;
                    break;
                case "tools":
                    resId = R.drawable.ic_tab_tools;
                    break;
                case "video":
                    resId = R.drawable.ic_tab_video;
                    break;
                case "web":
                    resId = R.drawable.ic_tab_web;
                    break;
            }
        }

        return context.getResources().getDrawable(resId);
    }

    @NotNull
    public final URL getUrl(@NotNull CustomTab tab, @NotNull Context context)
            throws MalformedURLException
    {
        Intrinsics.checkNotNullParameter(tab, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");

        // The default URL is parsed before the lookup, so a malformed defaultUrl throws
        // MalformedURLException before the collection util is reached.
        return CustomContentCollectionUtil.INSTANCE
                .getUrl(tab.urlKey, new URL(tab.defaultUrl), getLocale(context));
    }

    /**
     * Same as the Context overload but with a locale chosen by the caller, so a tab URL can be
     * fetched for a language other than the device's.
     */
    @NotNull
    public final URL getUrl(@NotNull CustomTab tab, @NotNull Locale locale) throws MalformedURLException
    {
        Intrinsics.checkNotNullParameter(tab, "<this>");
        Intrinsics.checkNotNullParameter(locale, "locale");

        return CustomContentCollectionUtil.INSTANCE
                .getUrl(tab.urlKey, new URL(tab.defaultUrl), locale);
    }

    @Nullable
    public final Map<String, String> createHeaders(@NotNull UserManager userManager,
            @NotNull List<String> headers)
    {
        Intrinsics.checkNotNullParameter(userManager, "userManager");
        Intrinsics.checkNotNullParameter(headers, "headers");

        // Only headers named in the headers list are added, so an empty list gives an empty map;
        // this method never returns null.
        Map<String, String> customHeaders = new HashMap<>();

        if (headers.contains("X-Prenly-Client-Type")) {
            customHeaders.put("X-Prenly-Client-Type", "android");
        }

        if (headers.contains("X-Prenly-Logged-In-User-Id")) {
            User user = userManager.getUser();
            // The user-id header is left out entirely when the user is not valid or the account id
            // is empty, rather than being sent blank.
            if (user.isValid()) {
                String accountId = user.getAccountId();
                Intrinsics.checkNotNullExpressionValue(accountId, "user.accountId");
                if (!accountId.isEmpty()) {
                    customHeaders.put("X-Prenly-Logged-In-User-Id", user.getAccountId());
                }
            }
        }

        // Unlike the user-id header, this one is always sent once requested, e.g. a list holding
        // only the logged-in header with no session yields a one-entry map whose value is "0".
        if (headers.contains("X-Prenly-Is-Logged-In")) {
            if (userManager.isLoggedIn()) {
                customHeaders.put("X-Prenly-Is-Logged-In", "1");
            } else {
                customHeaders.put("X-Prenly-Is-Logged-In", "0");
            }
        }

        return customHeaders;
    }

    private final Locale getLocale(Context context)
    {
        Locale deviceLocale;
        // From API 24 the configuration holds a locale list and its first entry is the user's top
        // preference; older releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = context.getResources().getConfiguration().getLocales().get(0);
            Intrinsics.checkNotNullExpressionValue(deviceLocale, "{\n            context.re\u2026.locales.get(0)\n        }");
            return deviceLocale;
        } else {
            deviceLocale = context.getResources().getConfiguration().locale;
            Intrinsics.checkNotNullExpressionValue(deviceLocale, "{\n            context.re\u2026guration.locale\n        }");
            return deviceLocale;
        }
    }
}
