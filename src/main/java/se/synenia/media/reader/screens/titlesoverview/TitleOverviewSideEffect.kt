/*
 * Tells the view to open the title page of titleId.
 */
package se.synenia.media.reader.screens.titlesoverview

sealed class TitleOverviewSideEffect {
    data class OpenTitlePageEffect(val titleId: Int) : TitleOverviewSideEffect()
}
