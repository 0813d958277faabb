/*
 * Runs TitlesOverviewViewModel, built through its factory, against the StubServerRule server and
 * watches its container's state and side-effect flows. Actions go in through postAction, and each
 * check blocks in runBlocking until the first state that matches a predicate arrives.
 */
package se.synenia.media.reader.screens.titlesoverview

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.StubServerRule
import se.synenia.media.reader.event.net.NoInternetCause

@RunWith(RobolectricTestRunner::class)
class TitlesOverviewViewModelTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * JUnit creates a new test instance per test, so each test gets its own view model.
     */
    private val viewModel = TitlesOverviewViewModel.TitlesOverviewViewModelFactory(RuntimeEnvironment.getApplication())
        .create(TitlesOverviewViewModel::class.java)

    private fun awaitState(done: (TitleOverviewState) -> Boolean) = runBlocking {
        // withTimeout cancels the wait and fails the test when no matching state arrives within 20
        // 000 ms.
        withTimeout(20_000) { viewModel.container.stateFlow.first(done) }
    }

    @Test
    fun theTitlesGridLoadsAndATapOpensTheTitlePage() {
        viewModel.postAction(TitlesOverviewViewAction.ViewLoaded)
        val loaded = awaitState { it.titles.isNotEmpty() }
        assertEquals(listOf("The Morning Post", "Evening Herald", "Weekend Magazine"), loaded.titles.map { it.displayName })
        assertEquals(stub.baseUrl() + "media/cover-3.png", loaded.titles[2].thumbnail)
        assertEquals(Favorite.FavoriteData(false, 3), loaded.titles[2].favorite)

        // IconClick(3, 3) is expected to mark the third title as favorite, turning its
        // FavoriteData from (false, 3) into (true, 3).
        viewModel.postAction(TitlesOverviewViewAction.IconClick(3, 3))
        awaitState { it.titles[2].favorite == Favorite.FavoriteData(true, 3) }

        viewModel.postAction(TitlesOverviewViewAction.TitleClicked(2))
        // Waits for the next side effect, which TitleClicked(2) is expected to make an
        // OpenTitlePageEffect for title 2.
        val effect = runBlocking { withTimeout(20_000) { viewModel.container.sideEffectFlow.first() } }
        assertEquals(TitleOverviewSideEffect.OpenTitlePageEffect(2), effect)
    }

    @Test
    fun withTheServerDownTheStoredTitlesShowWithTheCause() {
        viewModel.postAction(TitlesOverviewViewAction.ViewLoaded)
        awaitState { it.titles.isNotEmpty() }
        // The titles are loaded while the server runs. After the stop, Retry must set NO_INTERNET
        // as the error and keep the three titles already shown.
        stub.stop()
        viewModel.postAction(TitlesOverviewViewAction.Retry)
        val offline = awaitState { it.error != null }
        assertEquals(NoInternetCause.NO_INTERNET, offline.error)
        assertEquals(3, offline.titles.size)
    }
}
