package se.synenia.media.reader.automaticdownloadmanager

/** The titles whose new issues the user wants downloaded automatically. */
interface AutomaticDownloadManager {
    /** The ids of the chosen titles. */
    fun getOfflineTitles(): Set<Int>

    fun setOfflineTitle(titleId: Int, offline: Boolean)
}
