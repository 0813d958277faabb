package se.synenia.media.reader.screens.titlepage

import se.synenia.domain.model.IssueIdentifier

sealed class TitlePageSideEffect {
    /** Download the issue if needed and read it. */
    data class OpenIssue(val identifier: IssueIdentifier) : TitlePageSideEffect()
}
