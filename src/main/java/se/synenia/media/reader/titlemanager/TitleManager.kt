package se.synenia.media.reader.titlemanager

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.Title
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

/** The titles, the user's favourite titles and the user's own title. */
interface TitleManager {
    /** Fetches the titles from the server; observers of [observeTitles] get them too. */
    fun loadTitles(): Observable<DataResult<List<Title>>>

    fun observeTitles(): Observable<List<Title>>

    fun favoriteTitlesIds(): Set<Int>

    fun setFavorite(titleId: Int, favorite: Boolean)

    fun getUserTitle(): UserTitleSelection

    fun setUserTitle(titleId: Int)

    /** Whether there is more than one main title to pick the user's own from. */
    fun supportsUserSelectedTitle(): Observable<Boolean>

    /** Takes the signed-in user's favourite titles kept on the server into the favourites here. */
    fun transferFavorites(): Completable

    fun getFavoritesTransferList(): Observable<DataResult<FavoriteTransferList>>
}

/** The user's titles: the favourites and the title picked as the user's own. */
fun userTitleIds(): Set<Int> = TitleManagerImpl.getInstance().run {
    favoriteTitlesIds() + listOfNotNull((getUserTitle() as? UserTitleSelection.Selected)?.titleId)
}

fun hasNewFavorites(list: FavoriteTransferList): Boolean = getNewFavorites(list).isNotEmpty()

/** The known titles of the list that are not favourites here yet. */
fun getNewFavorites(list: FavoriteTransferList): List<Title> {
    val favorites = TitleManagerImpl.getInstance().favoriteTitlesIds()
    return list.titleIds.filter { it !in favorites }.mapNotNull { TitleCache.getTitle(it) }
}
