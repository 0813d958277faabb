/*
 * Settings screen for automatic deletion. onCreate sets the texts, restores the switch and radio
 * group from the stored days, and only then attaches the listeners, so restoring writes nothing
 * back. Turning the switch off stores -1. Turning it on stores the checked radio's days, or checks
 * seven days if none is checked. A radio change is stored only while the switch is on.
 */
package se.synenia.media.reader.screens.settings.automaticdelete

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import se.synenia.media.reader.R
import se.synenia.media.reader.databinding.AutomaticDeleteLayoutBinding
import se.synenia.media.reader.utils.Preferences

/**
 * Turns the automatic deletion of downloaded issues on or off and picks after how many days:
 * stored as Preferences' auto-delete days, -1 when off.
 */
class AutomaticDeleteActivity : AppCompatActivity() {

    private lateinit var binding: AutomaticDeleteLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        binding = AutomaticDeleteLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.titleLabel.setText(R.string.settings_automatic_delete)
        binding.automaticDeleteHeader.setText(R.string.automatic_delete_header)
        binding.automaticDeleteSub.setText(R.string.automatic_delete_sub)
        binding.radiogroupHeader.setText(R.string.automatic_delete_after)
        binding.buttonTwoDays.setText(R.string.automatic_delete_two_days)
        binding.buttonSevenDays.setText(R.string.automatic_delete_seven_days)
        binding.buttonThirtyDays.setText(R.string.automatic_delete_thirty_days)
        binding.deleteHomeButton.setOnClickListener { finish() }

        val days = Preferences.getAutoDeleteDays()
        // A stored value other than 2, 7 or 30, such as 14, checks no radio but still shows the
        // switch as on.
        buttonFor(days)?.let { binding.radiogroupDays.check(it) }
        binding.automaticDeleteSwitch.isChecked = days != -1
        showDays(days != -1)

        binding.automaticDeleteSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && binding.radiogroupDays.checkedRadioButtonId == View.NO_ID) {
                // Checking a radio stores its days through the listener below.
                binding.radiogroupDays.check(R.id.button_seven_days)
            } else {
                // daysFor treats any unknown id as 7, so a stray value cannot be stored from here.
                Preferences.setAutoDeleteDays(if (isChecked) daysFor(binding.radiogroupDays.checkedRadioButtonId) else -1)
            }
            showDays(isChecked)
        }
        // Switching on with nothing checked lands here through the check above; isChecked is
        // already true then, so the seven days are stored.
        binding.radiogroupDays.setOnCheckedChangeListener { _, checkedId ->
            if (binding.automaticDeleteSwitch.isChecked) {
                Preferences.setAutoDeleteDays(daysFor(checkedId))
            }
        }
    }

    private fun showDays(show: Boolean) {
        binding.daysContainer.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Unknown ids, including View.NO_ID, map to 7, the same default the switch checks.
     */
    private fun daysFor(buttonId: Int): Int = when (buttonId) {
        R.id.button_two_days -> 2
        R.id.button_thirty_days -> 30
        else -> 7
    }

    private fun buttonFor(days: Int): Int? = when (days) {
        2 -> R.id.button_two_days
        7 -> R.id.button_seven_days
        30 -> R.id.button_thirty_days
        else -> null
    }
}
