/*
 * Shows every title as a switch that reflects and sets whether the title is chosen for automatic
 * download. onCreate gets the titles from TitleCache and hands them to showTitles on the main
 * thread. showTitles reads the chosen ids once from the manager and checks each switch from them.
 * Each switch then writes its changes back through the same manager.
 */
package se.synenia.media.reader.screens.settings.automaticdownload

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import se.synenia.domain.model.Title
import se.synenia.media.reader.R
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManager
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManagerImpl
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage
import se.synenia.media.reader.database.TitleCache

/** The titles, each with a switch that chooses it for automatic download. */
class AutomaticDownloadsActivity : AppCompatActivity() {

    /**
     * One manager over its preference storage is made with the activity and serves both the first
     * check marks and every later toggle.
     */
    private val automaticDownloadManager: AutomaticDownloadManager =
        AutomaticDownloadManagerImpl(AutomaticDownloadPreferenceStorage())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_automatic_downloads)
        setContentView(R.layout.activity_automatic_downloads)

        // The titles are fetched only when none are stored yet; the listener runs off the main thread.
        TitleCache.update(false) { titles, _ -> runOnUiThread { showTitles(titles) } }
    }

    private fun showTitles(titles: List<Title>) {
        val container = ActivityCompat.requireViewById<LinearLayout>(this, R.id.titles_container)
        val offlineTitles = automaticDownloadManager.getOfflineTitles()
        // Clearing first means a second delivery of titles replaces the switches instead of adding
        // a second set.
        container.removeAllViews()
        for (title in titles) {
            val switch = SwitchCompat(this)
            switch.text = title.name
            // 48 dp is converted to pixels, so at density 2.0 the minimum height is 96 px.
            switch.minHeight = (48 * resources.displayMetrics.density).toInt()
            switch.isChecked = title.id in offlineTitles
            switch.setOnCheckedChangeListener { _, isChecked ->
                automaticDownloadManager.setOfflineTitle(title.id, isChecked)
            }
            container.addView(switch)
        }
    }
}
