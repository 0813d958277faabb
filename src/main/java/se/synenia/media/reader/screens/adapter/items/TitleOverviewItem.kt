package se.synenia.media.reader.screens.adapter.items

/** A title in the grid: its name, the address of its cover and its favourite icon. */
data class TitleOverviewItem(val titleId: Int, val name: String, val thumbnail: String?, val iconData: IconData?)
