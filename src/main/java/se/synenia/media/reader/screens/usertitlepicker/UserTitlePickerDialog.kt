/*
 * Shows the main titles in a single-choice dialog and saves the one picked as the user's title.
 * onCreateDialog makes an empty adapter. onStart subscribes to the title stream, and each emission
 * refills the adapter and checks the saved title. A pick saves the title, asks the activity's
 * StartPageViewModel to refresh the Start tab and closes the dialog.
 */
package se.synenia.media.reader.screens.usertitlepicker

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import se.synenia.domain.model.Title
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

/** Lists the main titles; the one picked becomes the user's own title, and the Start tab shows it. */
class UserTitlePickerDialog : DialogFragment() {
    private val titleManager = TitleManagerImpl.getInstance()
    /**
     * This list is kept in the same order as the adapter's rows, so the index the dialog reports
     * selects the matching title.
     */
    private var titles: List<Title> = emptyList()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        adapter = ArrayAdapter(requireContext(), android.R.layout.select_dialog_singlechoice)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.user_title_picker_title)
            .setSingleChoiceItems(adapter, -1) { _, which -> pick(titles[which]) }
            .create()
    }

    override fun onStart() {
        super.onStart()
        // AutoDispose ends the subscription at the lifecycle event matching onStart, so emissions
        // stop reaching a stopped dialog.
        titleManager.observeTitles()
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(::show)
    }

    private fun show(all: List<Title>) {
        titles = all.filter { it.type != "insert" }
        adapter.clear()
        adapter.addAll(titles.map { it.name })
        val selected = titleManager.getUserTitle()
        // The index is -1 when no title is saved or the saved one is not listed, and then no row
        // is checked.
        val index = if (selected is UserTitleSelection.Selected) titles.indexOfFirst { it.id == selected.titleId } else -1
        if (index >= 0) {
            (dialog as AlertDialog).listView.setItemChecked(index, true)
        }
    }

    private fun pick(title: Title) {
        titleManager.setUserTitle(title.id)
        ViewModelProvider(requireActivity())[StartPageViewModel::class.java].updateStartPage()
        dismiss()
    }
}
