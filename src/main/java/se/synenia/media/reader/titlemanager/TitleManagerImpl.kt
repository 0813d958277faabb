/*
 * Process-wide singleton behind the title manager. Title lists are read from, and refreshed
 * through, TitleCache. Favourite ids and the user's own title live in the SharedPreferences from
 * Preferences. Work that blocks on a cache refresh or on the repository is wrapped in fromCallable
 * or fromAction and subscribed on the io scheduler, so it runs only when subscribed and never on
 * the caller's thread.
 */
package se.synenia.media.reader.titlemanager

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.Title
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory

/** Titles come from [TitleCache]; favourites and the user's title are kept in [Preferences]. */
class TitleManagerImpl private constructor() : TitleManager {
    companion object {
        private const val FAVORITES = "favorite_title_ids"
        private const val USER_TITLE = "user_title_id"
        private val instance = TitleManagerImpl()

        @JvmStatic
        fun getInstance(): TitleManager = instance
    }

    override fun loadTitles(): Observable<DataResult<List<Title>>> =
        Observable.fromCallable { TitleCache.refresh() }.subscribeOn(Schedulers.io())

    override fun observeTitles(): Observable<List<Title>> = TitleCache.observe()

    /**
     * SharedPreferences has no int set, so ids are stored as strings and each entry is parsed back
     * with toInt.
     */
    override fun favoriteTitlesIds(): Set<Int> =
        Preferences.getPreferences().getStringSet(FAVORITES, emptySet())!!.map { it.toInt() }.toSet()

    /**
     * Synchronized so two concurrent read-modify-write updates cannot drop one another. For
     * example, favourites {3} plus id 5 stores {3, 5}, and removing an id that is absent stores
     * the set unchanged.
     */
    @Synchronized
    override fun setFavorite(titleId: Int, favorite: Boolean) {
        val ids = if (favorite) favoriteTitlesIds() + titleId else favoriteTitlesIds() - titleId
        Preferences.getPreferences().edit().putStringSet(FAVORITES, ids.map { it.toString() }.toSet()).apply()
    }

    override fun getUserTitle(): UserTitleSelection =
        Preferences.getPreferences().getInt(USER_TITLE, -1).let {
            if (it == -1) UserTitleSelection.NotSelected else UserTitleSelection.Selected(it)
        }

    override fun setUserTitle(titleId: Int) {
        Preferences.getPreferences().edit().putInt(USER_TITLE, titleId).apply()
    }

    override fun supportsUserSelectedTitle(): Observable<Boolean> = Observable.fromCallable {
        // The cache is refreshed only when empty. Titles whose type is not insert are then
        // counted, and two or more give true.
        if (TitleCache.getTitles().isEmpty()) TitleCache.refresh()
        TitleCache.getTitles().values.count { it.type != "insert" } > 1
    }.subscribeOn(Schedulers.io())

    override fun transferFavorites(): Completable = Completable.fromAction {
        val list = RepositoryFactory.obtainRepo().getFavoritesTransferList()
        if (list.indicatesSuccess()) {
            list.data.titleIds.forEach { setFavorite(it, true) }
        }
    }.subscribeOn(Schedulers.io())

    override fun getFavoritesTransferList(): Observable<DataResult<FavoriteTransferList>> =
        Observable.fromCallable { RepositoryFactory.obtainRepo().getFavoritesTransferList() }.subscribeOn(Schedulers.io())
}
