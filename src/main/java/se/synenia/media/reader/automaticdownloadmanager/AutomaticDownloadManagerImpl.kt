/*
 * Keeps the chosen title ids in AutomaticDownloadPreferenceStorage by reading the whole set,
 * changing it and writing it back.
 */
package se.synenia.media.reader.automaticdownloadmanager

import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage

class AutomaticDownloadManagerImpl(
    private val storage: AutomaticDownloadPreferenceStorage,
) : AutomaticDownloadManager {

    override fun getOfflineTitles(): Set<Int> = storage.getTitleIds()

    override fun setOfflineTitle(titleId: Int, offline: Boolean) {
        val titleIds = storage.getTitleIds()
        // Uses set plus and minus, so adding an id already present or removing one that is absent
        // writes the same set back.
        storage.setTitleIds(if (offline) titleIds + titleId else titleIds - titleId)
    }
}
