/*
 * Builds the article list for the reader. setInitialData stores the issue and then calls
 * articleDisplayed, which rebuilds the whole list each time: a summary row plus one row per page
 * that has an article, with the displayed one marked selected. The list goes out through a
 * BehaviorSubject, and row taps go out through a PublishSubject of article ids.
 */
package se.synenia.media.reader.screens.articlereader

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import se.synenia.domain.model.Issue
import se.synenia.media.reader.activity.ArticleListItem
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.utils.ArticleUtil

/**
 * The reader's article list: a row for each article page, the displayed one selected, and the
 * article picked from it. Each article the reader turns to is reported to Analytics once.
 */
class ArticleReaderViewModel(application: Application) : AndroidViewModel(application) {
    private var issue: Issue? = null
    /**
     * A BehaviorSubject replays the latest list, so an observer that subscribes late still gets
     * the current rows.
     */
    private val listState = BehaviorSubject.create<List<ArticleListItem>>()
    private val selectedArticleId = PublishSubject.create<Int>()
    private var reportedArticleId: Int? = null

    fun setInitialData(issue: Issue, articleId: Int) {
        this.issue = issue
        articleDisplayed(articleId)
    }

    fun articleDisplayed(articleId: Int) {
        // Before setInitialData this does nothing, not even report.
        val issue = issue ?: return
        // Only a repeat of the last id is skipped: showing A, A, B, A reports A, B, A.
        if (articleId != reportedArticleId) {
            reportedArticleId = articleId
            Analytics.sendArticleOpen(getApplication(), issue, issue.getArticle(articleId))
        }
        val pages = issue.getPages(false)
        // The summary counts every page from getPages(false), while rows below are added only for
        // pages with an article.
        val rows = mutableListOf<ArticleListItem>(ArticleListItem.ArticleListItemSummary("${pages.size} articles"))
        pages.forEach { page ->
            val article = page.page.article ?: return@forEach
            rows.add(
                ArticleListItem.ArticleListItemArticle(
                    id = article.id,
                    label = ArticleUtil.determineArticleTitle(getApplication(), issue, article),
                    sectionAndPage = listOfNotNull(page.page.section?.name, "${page.position + 1}").joinToString(" · "),
                    isSelected = article.id == articleId,
                    onClickListener = { _, _ -> selectedArticleId.onNext(article.id) },
                )
            )
        }
        listState.onNext(rows)
    }

    fun getArticleListState(): Observable<List<ArticleListItem>> = listState.hide()

    fun getCurrentlySelectedArticleId(): Observable<Int> = selectedArticleId.hide()
}
