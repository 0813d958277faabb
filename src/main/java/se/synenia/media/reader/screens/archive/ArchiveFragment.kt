/*
 * Archive tab. search() trims the field's text, shows a searching message and calls searchArchive
 * on the io scheduler. The result returns on the main thread, and the subscription is disposed
 * with the fragment's scope. show() fills the hit list and picks the message for a failure, no
 * hits, or hits. Rows show the headline above the hit's joined details, and tapping a row opens
 * its issue through IssueDownloadService.
 */
package se.synenia.media.reader.screens.archive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import autodispose2.AutoDispose
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import se.synenia.domain.model.archive.ArchiveSearchEntry
import se.synenia.domain.model.archive.ArchiveSearchResult
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.adapter.TwoLineListAdapter
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.RepositoryFactory

/** The Archive tab: searches the server's archive for a word; tapping a hit opens its issue. */
class ArchiveFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): ArchiveFragment = ArchiveFragment()
    }

    /**
     * The attached list reads this at each scroll, so it can be set before or after the view
     * exists.
     */
    private var onContentScrolledListener: StartPageAdapter.OnStarPageFragmentContentScrolled? = null
    private lateinit var searchField: EditText
    private lateinit var message: TextView
    /**
     * listOfNotNull skips missing parts: a title name A, no description and excerpt C give "A ·
     * C"; with all three missing the line is empty.
     */
    private val hits = TwoLineListAdapter<ArchiveSearchEntry>(
        { it.headline ?: "" },
        { listOfNotNull(it.title?.name, it.description, it.excerpt).joinToString(" · ") },
        { IssueDownloadService.forIssue(it.issueIdentifier).open() },
    )

    fun setOnContentScrolledListener(listener: StartPageAdapter.OnStarPageFragmentContentScrolled?) {
        onContentScrolledListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_archive, container, false)
        searchField = ViewCompat.requireViewById(view, R.id.archive_search_field)
        message = ViewCompat.requireViewById(view, R.id.archive_message)
        ViewCompat.requireViewById<Button>(view, R.id.archive_search_button).setOnClickListener { search() }
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        searchField.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }
        hits.attachTo(ViewCompat.requireViewById(view, R.id.archive_results), this) { onContentScrolledListener }
        return view
    }

    private fun search() {
        val word = searchField.text.toString().trim()
        // Blank or whitespace-only input starts nothing and leaves the previous hits and message
        // as they were.
        if (word.isEmpty()) {
            return
        }
        message.setText(R.string.archive_searching)
        message.visibility = View.VISIBLE
        // Each search starts its own request, and nothing cancels an earlier one, so with
        // overlapping searches the last one to finish fills the list.
        Observable.fromCallable { RepositoryFactory.obtainRepo().searchArchive(word) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(scope))
            .subscribe { show(word, it) }
    }

    private fun show(word: String, result: DataResult<ArchiveSearchResult>) {
        // On failure the list is cleared rather than keeping older hits.
        val found = if (result.indicatesSuccess()) result.data.searchResults else emptyList()
        hits.setItems(found)
        when {
            !result.indicatesSuccess() -> message.setText(R.string.connection_error_no_internet)
            // The searched word is filled into the no-hits text.
            found.isEmpty() -> message.text = getString(R.string.archive_no_hits, word)
            else -> message.visibility = View.GONE
        }
    }
}
