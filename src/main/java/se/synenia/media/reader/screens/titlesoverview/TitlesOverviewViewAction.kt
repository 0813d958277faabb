package se.synenia.media.reader.screens.titlesoverview

sealed class TitlesOverviewViewAction {
    object ViewLoaded : TitlesOverviewViewAction()

    data class TitleClicked(val titleId: Int) : TitlesOverviewViewAction()

    /** The favourite icon of the grid item [itemId] was tapped; [token] is its title. */
    data class IconClick(val itemId: Long, val token: Int) : TitlesOverviewViewAction()

    data class LaunchTitlePageRequest(val titleId: Int) : TitlesOverviewViewAction()

    object Retry : TitlesOverviewViewAction()
}
