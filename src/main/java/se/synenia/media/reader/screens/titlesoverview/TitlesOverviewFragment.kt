/*
 * Shows a grid of titles driven by an Orbit view model and turns user taps into view actions.
 * onCreate gets the view model from the host activity, onCreateView builds the grid and the scroll
 * forwarding, onViewCreated subscribes render and handleSideEffect, and onStart posts ViewLoaded
 * and listens to the adapter's click stream. Each render rebuilds the whole item list, mapping
 * each title's favorite data to an icon, and shows or hides the connection error view. Title
 * clicks go to the view model, and OpenTitlePageEffect side effects launch the title page
 * activity.
 */
package se.synenia.media.reader.screens.titlesoverview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.uber.autodispose.AutoDispose

import org.orbitmvi.orbit.viewmodel.observe

import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.databinding.FragmentTitlesOverviewBinding
import se.synenia.media.reader.event.net.NoInternetCause
import se.synenia.media.reader.mvi.MviFragment
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.screens.ConnectionErrorViewUtil
import se.synenia.media.reader.screens.adapter.GridItemWithPadding
import se.synenia.media.reader.screens.adapter.PreviewItemAnimator
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter
import se.synenia.media.reader.screens.adapter.PublicationPreviewGridLayoutUtil
import se.synenia.media.reader.screens.adapter.items.IconData
import se.synenia.media.reader.screens.adapter.items.TitleOverviewItem
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.screens.titlepage.TitlePageActivity
import se.synenia.media.reader.utils.Preferences

class TitlesOverviewFragment: MviFragment<TitleOverviewState, TitleOverviewSideEffect>() {
   /**
    * Obtained in onCreate from a ViewModelProvider keyed on the host activity, so it is shared
    * with that activity's scope and not the fragment's view.
    */
   lateinit var viewModel: TitlesOverviewViewModel
   lateinit var binding: FragmentTitlesOverviewBinding
   lateinit var publicationPreviewAdapter: PublicationPreviewAdapter
   /**
    * Set from outside; it receives the list's absolute vertical scroll offset only while the
    * fragment is resumed.
    */
   var onContentScrolledListener: StartPageAdapter.OnStarPageFragmentContentScrolled? = null
   private var onScrollListener: RecyclerView.OnScrollListener? = null
   private var textColor: Int = 0

   companion object {

      fun newInstance(): TitlesOverviewFragment {
         return TitlesOverviewFragment()
      }
   }

   private fun openTitlePage(titleId: Int) {
         val intent = Intent(context, TitlePageActivity::class.java)
         // The title id travels under the title page activity's own argument key.
         intent.putExtra(TitlePageActivity.ARG_TITLE_PAGE, titleId)
         startActivity(intent)
      }

   @Suppress("UselessCallOnNotNull")
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      activity?.let {
         viewModel = activity?.let {
            // The provider returns the activity's existing TitlesOverviewViewModel if one was
            // already created, and only otherwise asks the factory with the application.
            ViewModelProvider(it, TitlesOverviewViewModel.TitlesOverviewViewModelFactory(
               requireActivity().application)
            )[TitlesOverviewViewModel::class.java]
         }!!
         activity?.let {
            // Falls back to 0 when the host is not a StartPageActivity.
            textColor = (getActivity() as? StartPageActivity)?.tabBarTintColor ?: 0
         }
      }
   }

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {

      binding = FragmentTitlesOverviewBinding.inflate(inflater, container, false)

      publicationPreviewAdapter = PublicationPreviewAdapter()
      // Stable ids let RecyclerView match items across the full list replacements that render
      // performs.
      publicationPreviewAdapter.setHasStableIds(true)

      onScrollListener = object : RecyclerView.OnScrollListener() {
         override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Scroll callbacks that arrive while the fragment is not resumed are dropped.
            if (onContentScrolledListener != null && isResumed) {
               // computeVerticalScrollOffset gives the total scrolled distance, not the per-event
               // dy, so the listener gets a position rather than a delta.
               val scrollY = recyclerView.computeVerticalScrollOffset()
               onContentScrolledListener!!.onScrolled(scrollY)
            }
         }
      }

      // The column count is computed from the activity by PublicationPreviewGridLayoutUtil.
      val layoutManager = GridLayoutManager(activity, PublicationPreviewGridLayoutUtil.getSpanCount(activity))

      with(binding.titlesList) {
         this.layoutManager = layoutManager
         adapter = publicationPreviewAdapter
         addItemDecoration(GridItemWithPadding())
         itemAnimator = PreviewItemAnimator()
         onScrollListener?.let { addOnScrollListener(it) }
      }

      setupTopBar(binding)
      return binding.root
   }

   override fun onDestroyView() {
      super.onDestroyView()
      // Detaches this fragment's listener when the view goes away; onCreateView creates and adds a
      // new one for the next view.
      onScrollListener?.let {
         binding.titlesList.removeOnScrollListener(it)
      }
   }

   override fun onResume() {
      super.onResume()
      Analytics.sendTitlesOverviewOpen()
   }

   override fun onStart() {
      super.onStart()
      // Posted on every onStart, not only the first, so each return to the started state sends it
      // again.
      viewModel.postAction(TitlesOverviewViewAction.ViewLoaded)
      // The subscription is bound to scope through AutoDispose, so it is disposed by that scope
      // rather than by hand.
      publicationPreviewAdapter.actionStream
         .`as`(AutoDispose.autoDisposable(scope))
         .subscribe { action ->
            when(action) {
               is PublicationPreviewAdapter.PublicationPreviewActions.TitleOverviewClickedAction -> {
                  viewModel.postAction(TitlesOverviewViewAction.TitleClicked(action.titleId))
               }
               is PublicationPreviewAdapter.PublicationPreviewActions.IconClickedAction -> {
                  viewModel.postAction(TitlesOverviewViewAction.IconClick(action.itemId, action.token))
               }
            }
         }

   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      // The fragment itself is the lifecycle owner here, so state and side effects are collected
      // according to the fragment's lifecycle.
      viewModel.observe(this, state = ::render, sideEffect = ::handleSideEffect)
   }

   override fun handleSideEffect(sideEffect: TitleOverviewSideEffect) {
      when(sideEffect) {
         is TitleOverviewSideEffect.OpenTitlePageEffect -> {
            openTitlePage(sideEffect.titleId)
         }
      }
   }

   override fun render(state: TitleOverviewState) {
      // Rendering is skipped entirely while the fragment has no context.
      this.context?.let {
         val drawFav = ContextCompat.getDrawable(it, R.drawable.ic_favorite_filled)
         val removeFavorite = getString(se.synenia.media.reader.base.R.string.remove_favorite)
         val drawNoFav = ContextCompat.getDrawable(it, R.drawable.ic_favorite_unfilled)
         val toFavorite = getString(se.synenia.media.reader.base.R.string.add_favorite)

         // The whole list is replaced on each state: favorites get the filled icon with the remove
         // label, non-favorites the unfilled icon with the add label, and NoFavorite titles get
         // null icon data.
         publicationPreviewAdapter.setItems(state.titles.map { title ->
            val data = when (title.favorite) {
               is Favorite.FavoriteData-> {
                  if (title.favorite.isFavorite) {
                     IconData(drawFav, title.favorite.token, removeFavorite)
                  } else {
                     IconData(drawNoFav, title.favorite.token, toFavorite)
                  }
               }
               Favorite.NoFavorite -> null
            }
            TitleOverviewItem(title.titleId, title.displayName, title.thumbnail, data)
         })

         // Any NoInternetCause shows the error view; every other value, including null, hides it.
         when(state.error) {
            is NoInternetCause -> {
               showConnectionErrorView(state.error)
            }
            else -> {
               hideConnectionErrorView()
            }
         }
      }
   }

   /**
    * Empty extras replace the fragment's defaults, so no fragment arguments reach view model
    * creation.
    */
   override val defaultViewModelCreationExtras: CreationExtras get() = CreationExtras.Empty

   fun launchOpenTitle(id: Int) {
      // An external request is routed through the view model instead of opening the title page
      // directly.
      viewModel.postAction(TitlesOverviewViewAction.LaunchTitlePageRequest(id))
   }

   private fun showConnectionErrorView(cause: NoInternetCause) {
      // Returning early keeps repeated renders from rebuilding a visible error view, so a changed
      // cause is shown only after the view has been hidden once.
      if (binding.noInternetHolder.root.visibility == View.VISIBLE) {
         return
      }
      val activity = activity as? StartPageActivity
      val toolbarColor = activity?.tabBarTintColor ?: 0
      // The first callback switches the host to its content tab (nothing happens if the host is
      // not a StartPageActivity); the second posts Retry.
      ConnectionErrorViewUtil.displayConnectionErrorView(cause, binding.noInternetHolder, {
         activity?.openMyContentTab()
      }, {
         viewModel.postAction(TitlesOverviewViewAction.Retry)
      }, toolbarColor)
   }

   private fun hideConnectionErrorView() {
      if (binding.noInternetHolder.root.visibility == View.GONE) {
         return
      }
      binding.noInternetHolder.root.visibility = View.GONE
   }

   private fun setupTopBar(binding: FragmentTitlesOverviewBinding) {
      // The top bar color is read from Preferences only when the view is created.
      binding.topBar.setBackgroundColor(Preferences.getTopbarColor())
   }

}
