/*
 * Supplies the API layer's connection settings for this app build, reading them on each call from
 * preferences, static configuration and the application object, so the next call sees any change
 * made there. Values that may be null at the source are checked and fail with an exception instead
 * of being returned as null; client id and secret are returned directly.
 */
package se.synenia.media.reader.utils;

import org.jetbrains.annotations.NotNull;

import se.synenia.media.reader.ApplicationVariantConfiguration;
import se.synenia.media.reader.Config;
import se.synenia.media.reader.FlavorConfigHolder;
import se.synenia.media.reader.activity.SyneniaReaderApplication;

import unnamed.ApiConfigurationProvider;
import kotlin.jvm.internal.Intrinsics;

public final class FlavorApiConfigurationProvider implements ApiConfigurationProvider
{
    /**
     * Single shared instance; the private constructor stops any other from being made.
     */
    @NotNull
    public static final FlavorApiConfigurationProvider INSTANCE = new FlavorApiConfigurationProvider();

    private FlavorApiConfigurationProvider() { }

    @Override
    @NotNull
    public String getAuthorizationToken()
    {
        // The token is read from preferences on every call, so a token stored after startup is
        // picked up.
        String prenlyToken = Preferences.getPrenlyToken();
        Intrinsics.checkNotNullExpressionValue(prenlyToken, "getPrenlyToken()");
        return prenlyToken;
    }

    @Override
    @NotNull
    public String getBaseJsonRpcUrl()
    {
        String baseJsonRpcUrl = Config.baseJsonRpcUrl;
        Intrinsics.checkNotNullExpressionValue(baseJsonRpcUrl, "baseJsonRpcUrl");
        return baseJsonRpcUrl;
    }

    @Override
    @NotNull
    public String getBaseRestUrl()
    {
        String baseUrl = Config.baseUrl;
        Intrinsics.checkNotNullExpressionValue(baseUrl, "baseUrl");
        return baseUrl;
    }

    @Override
    @NotNull
    public String getClientId()
    {
        return ApplicationVariantConfiguration.clientId;
    }

    @Override
    @NotNull
    public String getClientSecret()
    {
        return ApplicationVariantConfiguration.clientSecret;
    }

    @Override
    @NotNull
    public String getDeviceUuidString()
    {
        String deviceUuidString = SyneniaReaderApplication.getDeviceUuidString();
        Intrinsics.checkNotNullExpressionValue(deviceUuidString, "getDeviceUuidString()");
        return deviceUuidString;
    }

    @Override
    @NotNull
    public String getVersionName()
    {
        // The version name comes from the flavor configuration currently held by
        // FlavorConfigHolder.
        return FlavorConfigHolder.INSTANCE.getFlavorConfig().getVersionName();
    }
}
