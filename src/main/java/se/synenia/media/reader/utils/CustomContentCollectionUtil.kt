package se.synenia.media.reader.utils

import android.content.res.Configuration
import se.synenia.media.reader.activity.SyneniaReaderApplication
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

/**
 * Texts and addresses of content the app config names by key (a web tab's name and URL): the app's
 * string resource of that name in the given locale, else the config's default.
 */
object CustomContentCollectionUtil {
    fun getString(key: String?, default: String, locale: Locale): String? = lookUp(key, locale) ?: default

    fun getUrl(key: String?, default: URL, locale: Locale): URL {
        val url = lookUp(key, locale) ?: return default
        return try {
            URL(url)
        } catch (e: MalformedURLException) {
            default
        }
    }

    private fun lookUp(key: String?, locale: Locale): String? {
        if (key.isNullOrEmpty()) return null
        val context = SyneniaReaderApplication.getContext()
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        if (id == 0) return null
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).resources.getString(id)
    }
}
