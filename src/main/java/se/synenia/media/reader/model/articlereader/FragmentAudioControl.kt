/*
 * Places a play/pause and queue control inside an article reader as a document fragment that
 * follows the shared player state. Construction and restore subscribe to player updates on the
 * main thread, and recycle disposes that subscription. Each update hides the loading spinner and
 * marks the button activated when the player is on this issue and article. A tap goes to the
 * shared player holder and shows the spinner until the next update arrives. Reader settings decide
 * whether the control shows at all and tint both buttons by their activated state.
 */
package se.synenia.media.reader.model.articlereader

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.media.reader.audio.PlaybackDetails
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.databinding.ReaderArticleAudioControlBinding
import se.synenia.media.reader.model.DisplayMode
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.reader.Reader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

class FragmentAudioControl(private val issue: Issue, private val article: Article) : DocumentFragment(), RecyclableFragment {
    var binding: ReaderArticleAudioControlBinding? = null
    /**
     * Starts as an already-disposed handle, so the first subscribe can dispose it without a null
     * check.
     */
    var playerDisposable: Disposable = Disposables.disposed()

    init {
        readable = false
        subscribeToPlayerUpdates()
    }

    /**
     * The button is hidden and the spinner shown until the next player update restores them. The
     * activated flag comes from the last update and means this article is playing, so a tap then
     * pauses instead of starting.
     */
    private fun handlePlayPause(view: View) {
        binding?.let {
            it.loadingView.isVisible = true
            view.isVisible = false
        }
        if (view.isActivated) {
            PlayerStateHolder.pause()
        } else {
            PlayerStateHolder.startOrResume(issue, article)
        }
    }

    private fun subscribeToPlayerUpdates() {
        // Disposing first keeps restore from stacking a second subscription on top of the one made
        // in init.
        playerDisposable.dispose()
        playerDisposable = PlayerStateHolder.playerUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { playbackDetails: PlaybackDetails ->
                    binding?.let {
                        it.loadingView.isVisible = false
                        it.audioPlayPause.isVisible = true
                        it.audioPlayPause.isActivated = playbackDetails.isPlayingSame(issue, article)
                    }
                },
            )
    }

    override fun getView(context: Context): View {
        // Reuses the inflated view only for the same context. A different context inflates a new
        // binding, and the old one is dropped.
        binding?.root?.takeIf { it.context == context }?.let {
            return it
        }
        val binding = ReaderArticleAudioControlBinding.inflate(LayoutInflater.from(context))
        binding.audioPlayPause.setOnClickListener { handlePlayPause(it) }
        // The queue button only flips its own activated state here; no player call is made.
        binding.audioQueue.setOnClickListener { it.isActivated = it.isActivated.not() }
        this.binding = binding
        return binding.root
    }

    override fun setParagraphSpacing(context: Context?, spacingPixels: Int, spacingHeightPixels: Int) {
        binding?.root?.let {
            // Reassigning layoutParams after changing the margin makes the view lay out again.
            // Other kinds of layout params are left unchanged.
            if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply { topMargin = spacingPixels }
            }
        }
        binding?.audioContainer?.let {
            if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = spacingHeightPixels }
            }
        }
    }

    override fun forEachTextView(context: Context?, callback: OnTextViewCallback?) {
        // Do nothing
    }

    override fun initTextViews(context: Context?, reader: Reader?) {
        super.initTextViews(context, reader)
    }

    override fun applyValues(context: Context?, values: ReaderSettingsValues?, callback: OnTextViewCallback?) {
        binding?.let { currentBinding ->
            val view = currentBinding.root
            values?.let {
                // When text-to-speech is enabled, the audio control is hidden.
                currentBinding.audioContainer.isVisible = values.isTtsEnabled.not()
                val activeColor = values.displayMode.getColor(DisplayMode.ColorType.articleAudioActiveColor, view.context)
                val defaultColor = values.displayMode.getColor(DisplayMode.ColorType.articleAudioDefaultColor, view.context)
                // The first matching state wins. An activated button gets activeColor, and any
                // other button gets defaultColor, because the empty state set matches everything.
                val colorList = ColorStateList(
                                    arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf()),
                                    intArrayOf(activeColor, defaultColor),
                                )
                binding?.apply {
                    audioPlayPause.imageTintList = colorList
                    audioQueue.imageTintList = colorList
                }
            }
        }
        super.applyValues(context, values, callback)
    }

    override fun forEachMarginView(context: Context?, callback: OnMarginViewCallback?) {
        binding?.root?.let {
            // Reports the root as the only margin view, at index 0.
            callback?.onView(0, it)
        }
    }

    override fun restore() {
        subscribeToPlayerUpdates()
    }

    override fun recycle() {
        // Only the subscription ends; the binding stays, so restore can resubscribe and update the
        // same view.
        playerDisposable.dispose()
    }
}
