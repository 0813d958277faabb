/*
 * Shows the licence text bundled as a raw resource in one text view: onCreate reads the whole
 * resource as text, closing the reader through use, and puts it in the view that setContentView
 * has just made.
 */
package se.synenia.media.reader.screens.settings.licenses

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import se.synenia.media.reader.R

/** The libraries the app ships, each with its licence. */
class LicensesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_licences)
        setContentView(R.layout.activity_licenses)

        val text = resources.openRawResource(R.raw.licenses).bufferedReader().use { it.readText() }
        ActivityCompat.requireViewById<TextView>(this, R.id.licenses_text).text = text
    }
}
