/*
 * Supplies shared defaults for a FlavorConfig: fixed URLs, auth redirect path parts, build
 * identity, feature flags and one default analytics reporter. Subclasses must supply clientId and
 * clientSecret and may override the open members. clientEncodedCredentials combines those two
 * values each time it is read.
 */
package se.synenia.media.reader.app

import android.util.Base64
import java.nio.charset.StandardCharsets
import unnamed.AnalyticsReporterConfiguration
import unnamed.FlavorConfig
import unnamed.SourcepointActionHandler

abstract class BaseFlavorConfig : FlavorConfig {
    override val customContentUrl: String? = null
    override val shouldClearIssues = false
    override val showVoiceSelectPage = false
    override val isTtsEnabledByDefault = true
    override val useCmp: Boolean
        get() = true

    override val privacyPolicyUrl = "https://www.reader.example/legal/privacy-policy/"
    override val defaultTtsVoice = "default"

    /**
     * Empty unless a subclass overrides it.
     */
    open val schibstedAccountSDKRedirectURI: String = ""
    open val sourcepointActionHandler = SourcepointActionHandler.NONE

    override val authRedirectScheme = "com.reader.nvp"
    override val authRedirectHost = "auth"
    override val authRedirectBasePath = "/oauth2-authorization-code"
    override val authRedirectLoginPathSuffix = "login-with-code"
    override val authRedirectLogoutPathSuffix = "logout"
    override val authRedirectLogoutErrorPathSuffix = "logout-error"

    override val versionCode: Int          = 2022021595
    override val versionName: String       = "12.2.2"
    override val appName: String           = "nvp"
    override val appVariant: String        = "standardAuthPrenlyPushProviderDidomiCmpSystemvoiceFirebaseReporting"
    /**
     * Each subclass must provide these two values, and clientEncodedCredentials reads both.
     */
    abstract override val clientId: String
    abstract override val clientSecret: String

    override val analyticsReporterConfigurations = listOf(
        AnalyticsReporterConfiguration()
    )

    /**
     * A getter rather than an initializer, because base-class initializers run before subclass
     * properties are set. Reading the overrides then would see them uninitialized.
     */
    override val clientEncodedCredentials: String
        get() {
            // For example, id "a" and secret "b" join to "a|b".
            val loginCredentials = clientId + "|" + clientSecret
            // The joined text is encoded from UTF-8 bytes, so "a|b" gives "YXxi". NO_WRAP leaves
            // the result on one line with no trailing newline.
            return Base64.encodeToString(loginCredentials.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
        }
}
