/*
 * Copies each flavour setting into a static field once, when the class is first initialized.
 * FLAVOR must come first, because static initializers run in the order they are written.
 */
package se.synenia.media.reader;

import unnamed.FlavorConfig;

/**
 * The flavour's settings as static fields for the Java callers.
 */
public final class ApplicationVariantConfiguration {
    private static final FlavorConfig FLAVOR = FlavorConfigHolder.INSTANCE.getFlavorConfig();

    /**
     * These fields are not final, so a later assignment changes them for every caller but leaves
     * the flavour config untouched.
     */
    public static boolean shouldClearIssues = FLAVOR.getShouldClearIssues();
    public static String clientId = FLAVOR.getClientId();
    public static String clientSecret = FLAVOR.getClientSecret();
    public static String authRedirectLoginPathSuffix = FLAVOR.getAuthRedirectLoginPathSuffix();
    public static String authRedirectLogoutPathSuffix = FLAVOR.getAuthRedirectLogoutPathSuffix();
    public static String authRedirectLogoutErrorPathSuffix = FLAVOR.getAuthRedirectLogoutErrorPathSuffix();

    private ApplicationVariantConfiguration() {
    }
}
