package se.synenia.media.reader.utils

import se.synenia.domain.model.Issue
import se.synenia.domain.model.Title
import se.synenia.media.reader.database.TitleCache
import unnamed.getObjectMapper

object IssueTitleFinder {
    /**
     * The issue's title from the cache, fetching the titles into it when missing; a bare title with
     * only the id when the server does not know it either.
     */
    fun getAndSaveTitleForIssue(issue: Issue): Title =
        TitleCache.getTitle(issue.titleId)
            ?: TitleCache.refresh().let { TitleCache.getTitle(issue.titleId) }
            ?: getObjectMapper().convertValue(mapOf("id" to issue.titleId, "name" to "", "slug" to ""), Title::class.java)
}
