/*
 * Checks how DeviceUtils picks browser packages from what the package manager reports.
 * installBrowser registers fake apps through Robolectric's ShadowPackageManager, each with an
 * https VIEW filter at a given priority and, optionally, a service answering the custom tabs
 * action. getCustomTabsSupport is expected to return supportingPackage, the package chosen for
 * custom tabs, and browserPackage, the default https handler. resolveBrowserPackages is expected
 * to list the handlers together with their hasCustomTabs flags.
 */
package se.synenia.media.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

    private void installBrowser(String packageName, boolean customTabs, int priority) throws Exception {
        // Component names come from the package, so org.example.browser gives
        // org.example.browser.Browser and, with tabs, org.example.browser.Tabs.
        ComponentName activity = new ComponentName(packageName, packageName + ".Browser");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        // Implicit activity intents only match filters that declare CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The tests rely on priority 10 ranking the browser without tabs ahead of those at 0. That
        // is why it comes back as browserPackage and first in the list.
        filter.setPriority(priority);
        packages.addIntentFilterForActivity(activity, filter);
        if (customTabs) {
            ComponentName service = new ComponentName(packageName, packageName + ".Tabs");
            packages.addServiceIfNotPresent(service);
            packages.addIntentFilterForService(service,
                    new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        }
    }

    @Test
    public void noHttpsHandlerGivesNeitherPackage() {
        // With no https handler installed, both fields are null.
        DeviceUtils.CustomTabSupport support = DeviceUtils.getCustomTabsSupport(context);
        assertNull(support.supportingPackage);
        assertNull(support.browserPackage);
    }

    @Test
    public void stableChromeIsPreferredAmongCustomTabsBrowsers() throws Exception {
        // Two packages offer the service, and com.android.chrome is expected to be chosen even
        // though it is added last. The higher-priority browser without the service stays the
        // default handler.
        installBrowser("org.example.browser", false, 10);
        installBrowser("com.chrome.beta", true, 0);
        installBrowser("com.android.chrome", true, 0);

        DeviceUtils.CustomTabSupport support = DeviceUtils.getCustomTabsSupport(context);
        assertEquals("com.android.chrome", support.supportingPackage);
        assertEquals("org.example.browser", support.browserPackage);

        List<DeviceUtils.BrowserInfo> browsers = DeviceUtils.resolveBrowserPackages(context);
        // All three handlers are listed: index 0 is the priority-10 browser without the service,
        // and index 2 has it.
        assertEquals(3, browsers.size());
        assertFalse(browsers.get(0).hasCustomTabs);
        assertTrue(browsers.get(2).hasCustomTabs);
    }

    @Test
    public void browsersWithoutCustomTabsStillGiveTheDefaultHandler() throws Exception {
        installBrowser("org.example.browser", false, 10);
        // With no package offering the service, supportingPackage is null, but the default handler
        // is still reported.
        DeviceUtils.CustomTabSupport support = DeviceUtils.getCustomTabsSupport(context);
        assertNull(support.supportingPackage);
        assertEquals("org.example.browser", support.browserPackage);
    }
}
