package se.synenia.media.reader.utils

import se.synenia.domain.model.Issue
import se.synenia.domain.model.ReadingMode

object IssueUtil {
    /** The view an issue opens in: replica only when it is read as a replica and has one. */
    fun determineDefaultView(issue: Issue): ReadingMode =
        if (issue.readingMode == ReadingMode.REPLICA && issue.hasReplica()) ReadingMode.REPLICA else ReadingMode.ARTICLE

    fun getReadingMode(issue: Issue): ReadingMode = issue.readingMode
}
