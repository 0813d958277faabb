/*
 * Lists the text-to-speech engine's voices by name and stores the one tapped as the reading voice.
 * onCreate starts the engine with the activity as its listener. onInit builds the list once the
 * engine reports success, and onDestroy shuts the engine down.
 */
package se.synenia.media.reader.screens.voiceselect

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import se.synenia.media.reader.R
import se.synenia.media.reader.databinding.ActivityVoiceSelectBinding
import se.synenia.tts.Voice
import unnamed.SettingsModel

/** The system's text-to-speech voices; the one picked is stored as the reading voice. */
class VoiceSelectActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    private lateinit var binding: ActivityVoiceSelectBinding
    private lateinit var textToSpeech: TextToSpeech

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.tts_voice)
        binding = ActivityVoiceSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The voices are known once the engine has started.
        textToSpeech = TextToSpeech(this, this)
    }

    override fun onInit(status: Int) {
        // If the engine fails to start, the screen keeps its layout with no list.
        if (status != TextToSpeech.SUCCESS) {
            return
        }
        // The voices are sorted by name, and a null set of voices gives an empty list.
        val names = textToSpeech.voices.orEmpty().map { it.name }.sorted()
        val list = ListView(this)
        list.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, names)
        // The index is -1 when no voice is stored or its name is not among the engine's voices,
        // which leaves no row checked.
        val chosen = names.indexOf(SettingsModel.getInstance().voice?.name)
        if (chosen >= 0) {
            list.setItemChecked(chosen, true)
        }
        list.setOnItemClickListener { _, _, position, _ ->
            SettingsModel.getInstance().setVoice(Voice(names[position]))
        }
        binding.content.removeAllViews()
        binding.content.addView(list)
    }

    override fun onDestroy() {
        textToSpeech.shutdown()
        super.onDestroy()
    }
}
