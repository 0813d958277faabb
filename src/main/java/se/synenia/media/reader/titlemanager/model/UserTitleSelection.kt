package se.synenia.media.reader.titlemanager.model

/** The title the user picked as their own, if any. */
sealed class UserTitleSelection {
    object NotSelected : UserTitleSelection()

    data class Selected(val titleId: Int) : UserTitleSelection()
}
