/*
 * My content tab. It lists the downloaded issues through a TwoLineListAdapter, with the title's
 * name from TitleCache on the first line and the issue's name on the second. Tapping a row opens
 * that issue. The list and the empty message are refreshed in onResume.
 */
package se.synenia.media.reader.screens.mycontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import se.synenia.domain.model.IssueInfo
import se.synenia.media.reader.R
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.screens.adapter.TwoLineListAdapter
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService

/** The My content tab: the issues downloaded to this device; tapping one opens it. */
class MyContentFragment : BaseFragment() {
    /**
     * The list reads this at each scroll, so it may be set at any time.
     */
    private var onContentScrolledListener: StartPageAdapter.OnStarPageFragmentContentScrolled? = null
    private lateinit var emptyMessage: TextView
    private val issues = TwoLineListAdapter<IssueInfo>(
        { TitleCache.getTitle(it.titleId)?.name ?: "" },
        { it.name ?: it.issueId },
        { IssueDownloadService.forIssue(it.identifier).open() },
    )

    fun setOnContentScrolledListener(listener: StartPageAdapter.OnStarPageFragmentContentScrolled?) {
        onContentScrolledListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_content, container, false)
        emptyMessage = ViewCompat.requireViewById(view, R.id.my_content_empty)
        issues.attachTo(ViewCompat.requireViewById(view, R.id.my_content_list), this) { onContentScrolledListener }
        return view
    }

    /** The list is read again each time the tab shows, as issues are downloaded and removed elsewhere. */
    override fun onResume() {
        super.onResume()
        val downloaded = PrenlyIssueManager.getInstance().downloadedIssues
        issues.setItems(downloaded)
        // The empty message shows only when there are no downloaded issues; the list then has no
        // rows.
        emptyMessage.visibility = if (downloaded.isEmpty()) View.VISIBLE else View.GONE
    }
}
