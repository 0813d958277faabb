/*
 * Each flavour implements these read-only properties. The sign-in redirect is given in parts: a
 * scheme, a host, a base path, and one suffix each for login, logout and logout error.
 */
package unnamed

/**
 * What a build flavour of the app sets: its API client, sign-in redirect, reporters and defaults.
 */
interface FlavorConfig {
    /**
     * This is the only nullable property here, so a flavour may leave it unset.
     */
    val customContentUrl: String?
    val shouldClearIssues: Boolean
    val showVoiceSelectPage: Boolean
    val isTtsEnabledByDefault: Boolean
    val useCmp: Boolean
    val privacyPolicyUrl: String
    val defaultTtsVoice: String
    val authRedirectScheme: String
    val authRedirectHost: String
    val authRedirectBasePath: String
    val authRedirectLoginPathSuffix: String
    val authRedirectLogoutPathSuffix: String
    val authRedirectLogoutErrorPathSuffix: String
    val versionCode: Int
    val versionName: String
    val appName: String
    val appVariant: String
    val clientId: String
    val clientSecret: String
    val clientEncodedCredentials: String
    val analyticsReporterConfigurations: List<ReporterConfiguration>
}
