/*
 * Inspects installed apps to find which ones open https links and which of those also offer a
 * Custom Tabs service. getCustomTabsSupport picks one Custom Tabs package by a fixed preference
 * order and also reports the first https handler. resolveBrowserPackages instead describes every
 * handler, filling a BrowserInfo.Builder from the package manager through resolveAppDetails.
 * checkCustomTabsSupport is the test both paths share. It also tells whether the screen is
 * narrower than a tablet. All methods are static and keep no state between calls.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger;

public class DeviceUtils
{
    /**
     * Smallest-width threshold in dp below which a screen counts as small.
     */
    private static final int DP_LIMIT_SMALL_TABLET = 600;

    /**
     * These package names are checked in the order stable, beta, dev and then this one when
     * choosing a Custom Tabs provider.
     */
    private static final String LOCAL_PACKAGE = "com.google.android.apps.chrome";
    private static final String STABLE_PACKAGE = "com.android.chrome";
    private static final String BETA_PACKAGE = "com.chrome.beta";
    private static final String DEV_PACKAGE = "com.chrome.dev";

    /**
     * A package supports Custom Tabs when the platform resolves the Custom Tabs connection action
     * to a service inside that package; a null resolution means it does not.
     */
    private static boolean checkCustomTabsSupport(PackageManager packageManager, String packageName, int flags) {
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
        return packageManager.resolveService(serviceIntent,
                flags) != null;
    }

    public static CustomTabSupport getCustomTabsSupport(Context context)
    {
        PackageManager packageManager = context.getPackageManager();

        // Get default VIEW intent handler.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("https", "", null));
        // The URI has scheme https and an empty host, which matches apps registered as general
        // https viewers; flags 0 means disabled components are not returned here.
        List<ResolveInfo> defaultViewHandlerInfos = packageManager.queryIntentActivities(
                activityIntent, 0);
        if (defaultViewHandlerInfos.isEmpty()) {
            Logger.INSTANCE.info("No browser/application found to handle https");
            return new CustomTabSupport(null, null);
        }
        // The first entry of the query result is reported as browserPackage in every non-empty
        // outcome below.
        String defaultViewHandlerPackageName = defaultViewHandlerInfos.get(0).activityInfo.packageName;

        // Get all Custom Tabs capable browsers.
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        // Only apps already found as https handlers are tested, so a package that offers the
        // service but does not handle https links is never picked.
        for (ResolveInfo info : defaultViewHandlerInfos) {
            if (checkCustomTabsSupport(packageManager, info.activityInfo.packageName, 0)) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // No handler offers Custom Tabs: supportingPackage is null, but browserPackage still names
        // the first https handler.
        if (packagesSupportingCustomTabs.isEmpty()) {
            return new CustomTabSupport(null, defaultViewHandlerPackageName);
        }

        // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
        // and service calls.
        if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
            // Preference follows this fixed order rather than query order, e.g. a supporting list
            // [X, beta, stable] returns the stable package.
            return new CustomTabSupport(STABLE_PACKAGE, defaultViewHandlerPackageName);
        } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
            return new CustomTabSupport(BETA_PACKAGE, defaultViewHandlerPackageName);
        } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
            return new CustomTabSupport(DEV_PACKAGE, defaultViewHandlerPackageName);
        } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
            return new CustomTabSupport(LOCAL_PACKAGE, defaultViewHandlerPackageName);
        }

        // None of the four known packages supports it, so the first supporting package in query
        // order is chosen, e.g. [X, Y] gives X.
        return new CustomTabSupport(packagesSupportingCustomTabs.get(0),
                defaultViewHandlerPackageName);
    }

    /**
     * Determines if we are running on a smaller screen
     *
     * @param context context
     * @return true if the screen is smaller than traditional tablet
     */
    public static boolean deviceHasSmallScreen(Context context)
    {
        // Example: a phone reporting 411 dp gives true; a tablet reporting exactly 600 gives false
        // because the comparison is strict.
        return context.getResources().getConfiguration().smallestScreenWidthDp < DeviceUtils.DP_LIMIT_SMALL_TABLET;
    }

    /**
     * Fills version, label and enabled state on the given builder. Any failure, such as the
     * package not being found, is logged and swallowed, leaving the builder with whatever was set
     * before the error.
     */
    private static void resolveAppDetails(PackageManager packageManager, String packageName,
            BrowserInfo.Builder browserInfoBuilder)
    {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            // From API 28 the long version code is read; on older releases the int field is
            // widened to long.
            browserInfoBuilder.setVersionName(packageInfo.versionName)
                    .setVersionCode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            packageInfo.getLongVersionCode() : (long) packageInfo.versionCode);

            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

            browserInfoBuilder.setAppLabel(packageManager.getApplicationLabel(appInfo).toString());

            // Only ever clears enabled: when the application is enabled, the activity-level value
            // the caller set is kept.
            if (!appInfo.enabled) {
                browserInfoBuilder.setEnabled(false);
            }
        } catch (Exception e) {
            Logger.INSTANCE.error(e, "Failed to get app details for package[" + packageName + "]");
        }
    }

    /**
     * Lists the apps that handle VIEW intents for https and builds a BrowserInfo for each.
     *
     * @param context context
     * @return the browsers found
     */
    public static List<BrowserInfo> resolveBrowserPackages(Context context)
    {
        // From API 24 disabled components are included, so disabled browsers are listed too; the
        // same flags go to the service check below.
        int queryFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            queryFlags = queryFlags | PackageManager.MATCH_DISABLED_COMPONENTS;
        }

        PackageManager packageManager = context.getPackageManager();

        Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("https", "", null));

        // There is one ResolveInfo per matching activity, so a package with two https activities
        // appears twice in the result.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(activityIntent, queryFlags);

        List<BrowserInfo> browsers = new ArrayList<>();

        for (ResolveInfo info : infos) {
            // enabled starts from the activity's own flag, and resolveAppDetails may then clear it
            // if the whole application is disabled.
            BrowserInfo.Builder browserInfoBuilder = new BrowserInfo.Builder()
                    .setPackageName(info.activityInfo.packageName)
                    .setEnabled(info.activityInfo.enabled);

            resolveAppDetails(packageManager, info.activityInfo.packageName, browserInfoBuilder);

            if (checkCustomTabsSupport(packageManager, info.activityInfo.packageName, queryFlags)) {
                browserInfoBuilder.setHasCustomTabs(true);
            }
            browsers.add(browserInfoBuilder.build());
        }
        return browsers;
    }

    /**
     * Result of getCustomTabsSupport: supportingPackage is the chosen Custom Tabs package or null,
     * and browserPackage is the first https handler, or null when none exists.
     */
    public static final class CustomTabSupport
    {
        public final String supportingPackage;
        public final String browserPackage;

        public CustomTabSupport(String supportingPackage, String browserPackage)
        {
            this.supportingPackage = supportingPackage;
            this.browserPackage = browserPackage;
        }
    }

    /**
     * Snapshot of one https handler; versionName, versionCode and appLabel stay null when
     * resolveAppDetails failed before setting them.
     */
    public static final class BrowserInfo
    {
        public final String packageName;
        public final String versionName;
        public final Long versionCode;

        public final String appLabel;

        public final boolean hasCustomTabs;
        public final boolean enabled;

        public BrowserInfo(String packageName, String versionName, Long versionCode,
                String appLabel, boolean hasCustomTabs, boolean enabled)
        {
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.appLabel = appLabel;
            this.hasCustomTabs = hasCustomTabs;
            this.enabled = enabled;
        }

        @Override
        public String toString()
        {
            return new StringBuilder("BrowserInfo{packageName[").append(this.packageName).append("],")
                    .append("versionName[").append(this.versionName).append("],")
                    .append("versionCode[").append(this.versionCode).append("],")
                    .append("appLabel[").append(this.appLabel).append("],")
                    .append("hasCustomTabs[").append(this.hasCustomTabs).append("],")
                    .append("enabled[").append(this.enabled).append("]}")
                    .toString();
        }

        /**
         * Insertion-ordered map with the keys name, version, custom_tabs_supported and enabled.
         * Nulls are printed as text, e.g. a failed lookup gives the version "null (null)".
         */
        public Map<String, String> toSupportObj()
        {
            Map<String, String> obj = new LinkedHashMap<>(6);
            obj.put("name", this.appLabel + " (" + this.packageName + ")");
            obj.put("version", this.versionName + " (" + this.versionCode + ")");
            obj.put("custom_tabs_supported", String.valueOf(this.hasCustomTabs));
            obj.put("enabled", String.valueOf(this.enabled));

            return obj;
        }

        /**
         * Defaults hasCustomTabs to false and enabled to true. Each setter returns the builder for
         * chaining, and build copies the current values into a new BrowserInfo, so the builder can
         * be used again afterwards.
         */
        public static class Builder
        {
            private String packageName;
            private String versionName;
            private Long versionCode;

            private String appLabel;

            private boolean hasCustomTabs;
            private boolean enabled;

            public Builder()
            {
                this.hasCustomTabs = false;
                this.enabled = true;
            }

            public BrowserInfo build()
            {
                return new BrowserInfo(this.packageName, this.versionName, this.versionCode,
                        this.appLabel, this.hasCustomTabs, this.enabled);
            }

            public Builder setAppLabel(String appLabel)
            {
                this.appLabel = appLabel;
                return this;
            }

            public Builder setEnabled(boolean enabled)
            {
                this.enabled = enabled;

                return this;
            }

            public Builder setHasCustomTabs(boolean hasCustomTabs)
            {
                this.hasCustomTabs = hasCustomTabs;

                return this;
            }

            public Builder setPackageName(String packageName)
            {
                this.packageName = packageName;

                return this;
            }

            public Builder setVersionCode(Long versionCode)
            {
                this.versionCode = versionCode;

                return this;
            }

            public Builder setVersionName(String versionName)
            {
                this.versionName = versionName;

                return this;
            }
        }
    }
}
