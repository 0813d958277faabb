/*
 * Holds the titles grid state and turns view actions into state changes and one side effect.
 * ViewLoaded and Retry fetch the titles, both kinds of click post OpenTitlePageEffect, and icon
 * taps flip a favourite. A failed fetch falls back to the titles in TitleCache. The container
 * starts empty, so nothing loads until the view sends ViewLoaded.
 */
package se.synenia.media.reader.screens.titlesoverview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.domain.model.Title
import se.synenia.media.reader.Config
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.event.net.NoInternetCause
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.titlemanager.TitleManagerImpl

/**
 * The Titles tab: the titles from the server as a grid with their favourite marks. When they cannot
 * be fetched, the stored titles show with the cause.
 */
class TitlesOverviewViewModel(application: Application) : AndroidViewModel(application),
    ContainerHost<TitleOverviewState, TitleOverviewSideEffect> {

    private val titleManager = TitleManagerImpl.getInstance()

    override val container = container<TitleOverviewState, TitleOverviewSideEffect>(TitleOverviewState())

    fun postAction(action: TitlesOverviewViewAction) {
        when (action) {
            TitlesOverviewViewAction.ViewLoaded, TitlesOverviewViewAction.Retry -> loadTitles()
            is TitlesOverviewViewAction.TitleClicked -> openTitlePage(action.titleId)
            is TitlesOverviewViewAction.LaunchTitlePageRequest -> openTitlePage(action.titleId)
            is TitlesOverviewViewAction.IconClick -> toggleFavorite(action.token)
        }
    }

    /**
     * Each outcome replaces the whole state. Success clears any earlier error, and failure shows
     * the stored titles with the cause, which fromError may give as null.
     */
    private fun loadTitles() = intent {
        val result = withContext(Dispatchers.IO) { titleManager.loadTitles().blockingFirst() }
        if (result.indicatesSuccess()) {
            reduce { TitleOverviewState(overviews(result.data)) }
        } else {
            val stored = withContext(Dispatchers.IO) { TitleCache.getTitles().values.toList() }
            reduce { TitleOverviewState(overviews(stored), NoInternetCause.fromError(result.error)) }
        }
    }

    private fun openTitlePage(titleId: Int) = intent {
        postSideEffect(TitleOverviewSideEffect.OpenTitlePageEffect(titleId))
    }

    /**
     * The new mark is the opposite of the current one: title 7, not yet a favourite, becomes one
     * and the add event is sent. Analytics runs only for titles found in TitleCache. Every item's
     * mark is then rebuilt from the favourites list read afresh.
     */
    private fun toggleFavorite(titleId: Int) = intent {
        val favorite = titleId !in titleManager.favoriteTitlesIds()
        titleManager.setFavorite(titleId, favorite)
        TitleCache.getTitle(titleId)?.let {
            if (favorite) Analytics.sendFavoriteTitleAdd(getApplication(), it) else Analytics.sendFavoriteTitleRemove(getApplication(), it)
        }
        val favorites = titleManager.favoriteTitlesIds()
        reduce {
            state.copy(titles = state.titles.map {
                it.copy(favorite = Favorite.FavoriteData(it.titleId in favorites, it.titleId))
            })
        }
    }

    private fun overviews(titles: List<Title>): List<TitleOverview> {
        val favorites = titleManager.favoriteTitlesIds()
        return titles.map {
            // A cover "abc" becomes Config.baseUrl plus "media/abc", and a title without a cover
            // gets a null thumbnail.
            TitleOverview(it.id, it.name, it.cover?.let { cover -> Config.baseUrl + "media/" + cover },
                Favorite.FavoriteData(it.id in favorites, it.id))
        }
    }

    class TitlesOverviewViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        /**
         * The view model is built whatever class is asked for, hence the unchecked cast.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TitlesOverviewViewModel(application) as T
    }
}
