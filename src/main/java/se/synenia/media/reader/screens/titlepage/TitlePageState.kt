package se.synenia.media.reader.screens.titlepage

import se.synenia.domain.model.IssueInfo
import se.synenia.media.reader.event.net.NoInternetCause

/** What the title page shows: the title's issues, newest first, or the connection error. */
data class TitlePageState(
    val issues: List<TitlePageIssue> = emptyList(),
    val error: NoInternetCause? = null,
    val tabBarTintColor: Int = 0,
)

/** An issue of the list; a locked one opens only once bought or with a signed-in user. */
data class TitlePageIssue(val info: IssueInfo, val locked: Boolean)
