package se.synenia.media.reader.screens.titlesoverview

import se.synenia.media.reader.event.net.NoInternetCause

/** The titles grid, and why the titles could not be fetched (null when they could). */
data class TitleOverviewState(
    val titles: List<TitleOverview> = emptyList(),
    val error: NoInternetCause? = null,
)

/** One title of the grid; [thumbnail] is the address of its cover. */
data class TitleOverview(
    val titleId: Int,
    val displayName: String,
    val thumbnail: String?,
    val favorite: Favorite,
)
