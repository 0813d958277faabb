/*
 * Stores the title ids as a string set in the app's preferences, converting them in each
 * direction.
 */
package se.synenia.media.reader.automaticdownloadmanager.storage

import se.synenia.media.reader.utils.Preferences

/** Keeps the chosen titles' ids in the app's preferences. */
class AutomaticDownloadPreferenceStorage {

    /**
     * Preferences hold strings, so each entry is parsed back to an Int; an empty set is the
     * default, and a non-numeric entry would throw NumberFormatException.
     */
    fun getTitleIds(): Set<Int> =
        Preferences.getPreferences().getStringSet(KEY, emptySet())!!.map { it.toInt() }.toSet()

    /**
     * Replaces the whole stored set; apply writes it to disk in the background.
     */
    fun setTitleIds(titleIds: Set<Int>) {
        Preferences.getPreferences().edit().putStringSet(KEY, titleIds.map { it.toString() }.toSet()).apply()
    }

    private companion object {
        const val KEY = "automatic_download_titles"
    }
}
