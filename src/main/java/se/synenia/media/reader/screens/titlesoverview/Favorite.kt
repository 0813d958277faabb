package se.synenia.media.reader.screens.titlesoverview

/** Whether a title is a favourite; [FavoriteData.token] is the title whose favourite it is. */
sealed class Favorite {
    data class FavoriteData(val isFavorite: Boolean, val token: Int) : Favorite()

    object NoFavorite : Favorite()
}
