/*
 * A compact playback bar that shows an article's name, remaining time, publication and thumbnail,
 * with play/pause and close buttons. The owner pushes a MiniAudioPlayerModel through
 * updatePlayerModel, which redraws only what changed. applyThemeColor stores the foreground colour
 * so that later thumbnail loads tint the placeholder to match. The binding is created in
 * onFinishInflate, so every other method that touches the child views needs the view to have been
 * inflated from layout XML first.
 */
package se.synenia.media.reader.audio

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide

import se.synenia.media.reader.R
import se.synenia.media.reader.databinding.AudioMiniPlayerBinding
import se.synenia.media.reader.imageloader.IssueMediaThumbnail

class MiniAudioPlayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Assigned only in onFinishInflate; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AudioMiniPlayerBinding
    /**
     * The last model given to updatePlayerModel; loadThumbnailWithTint loads its thumbnail, and
     * its thumbnail is compared with the next one to skip reloads.
     */
    private var currentModel: MiniAudioPlayerModel? = null
    /**
     * Holds a colour resource id, not a resolved colour; it is resolved against the theme each
     * time it is used.
     */
    private var currentForegroundColor = R.color.normal_theme_mini_audio_player_foreground

    /**
     * Converts dp to pixels and truncates the result, e.g. 20dp at density 2.0 gives 40px.
     */
    private fun getDp(dp: Int): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
    ).toInt()


    private fun loadThumbnailWithTint() {

        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_audio_thumbnail_placeholder, context.theme)?.mutate()
        drawable?.setTint(toResolvedColor(currentForegroundColor))

        Glide.with(context)
                .load(currentModel?.articleThumbnail)
                .timeout(60_000)
                .placeholder(drawable)
                .into(binding.thumbnailImage)
    }

    private fun toResolvedColor(color: Int) = ResourcesCompat.getColor(resources, color, context.theme)

    fun animateAppear() {
        // The slide starts from the view's current height, so before layout (height 0) only the
        // fade shows.
        val fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
        val translateY = ObjectAnimator.ofFloat(this, "translationY", height.toFloat(), 0f)
        AnimatorSet().apply {
            playTogether(fadeIn, translateY)
            duration = 500
        }.start()
    }

    /**
     * Only alpha and translation change; visibility stays as it is, so the hidden bar still
     * occupies its layout space.
     */
    fun animateHide() {
        val fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        val translateY = ObjectAnimator.ofFloat(this, "translationY", 0f, height.toFloat())
        AnimatorSet().apply {
            playTogether(fadeOut, translateY)
            duration = 500
        }.start()
    }

    /**
     * Both arguments are colour resource ids. The background tint relies on the mutated background
     * set in onFinishInflate, and the thumbnail is reloaded so its placeholder picks up the new
     * foreground.
     */
    fun applyThemeColor(backgroundColor: Int, foregroundColor: Int) {
        currentForegroundColor = foregroundColor

        background.setTint(toResolvedColor(backgroundColor))

        val foregroundResolvedColor = toResolvedColor(foregroundColor)

        binding.articleName.setTextColor(foregroundResolvedColor)
        binding.remainingAndPublicationName.setTextColor(foregroundResolvedColor)
        binding.controlButton.setColorFilter(foregroundResolvedColor, PorterDuff.Mode.SRC_IN)
        binding.audioCloseButton.setColorFilter(foregroundResolvedColor, PorterDuff.Mode.SRC_IN)
        loadThumbnailWithTint()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflating with this as the parent attaches the layout's children directly into this
        // view.
        binding = AudioMiniPlayerBinding.inflate(LayoutInflater.from(context), this)

        background = ResourcesCompat.getDrawable(context.resources, R.drawable.audio_mini_player_rounded_corners_background_insets, context.theme)?.mutate()
        val insetValue = getDp(20)
        val yInsetValue = getDp(6)
        // Consumes taps on the bar so they do not reach views underneath.
        val handleClick: View.OnClickListener = View.OnClickListener {
            // swallow click
        }
        this.setOnClickListener(handleClick)
        setPadding(insetValue, yInsetValue, insetValue, yInsetValue)
    }

    fun updatePlayerModel(miniPlayerModel: MiniAudioPlayerModel) {
        // Read before the model is replaced, so a changed thumbnail can be detected below.
        val thumb = currentModel?.articleThumbnail
        currentModel = miniPlayerModel
        when (miniPlayerModel.isVisible) {
            true -> {
                visibility = View.VISIBLE
                binding.controlButton.setImageResource(miniPlayerModel.playingControlButton())
                binding.controlButton.visibility = View.VISIBLE
                // Undoes the spinner swap made by the control-button click, so any visible model
                // update restores the button.
                binding.audioMiniLoadingView.visibility = View.GONE

                val articleNameText = miniPlayerModel.articleName
                // The text is set only when it differs, which avoids redundant text updates on
                // every tick.
                if (articleNameText != binding.articleName.text) {
                    binding.articleName.setText(miniPlayerModel.articleName)
                }

                // For example, timeRemaining "3:20" and publicationName "Daily" give "- 3:20 /
                // Daily".
                val remaining = "- " + miniPlayerModel.timeRemaining +
                        " / " + miniPlayerModel.publicationName

                if (remaining != binding.remainingAndPublicationName.text) {
                    binding.remainingAndPublicationName.setText(remaining)
                }
                if (miniPlayerModel.articleThumbnail != null) {
                    binding.thumbnailImage.visibility = View.VISIBLE
                    // Uses data equality against the previous model's thumbnail, so repeated
                    // updates with the same thumbnail skip the Glide load.
                    if (miniPlayerModel.articleThumbnail != thumb) {
                        loadThumbnailWithTint()
                    }
                } else {
                    binding.thumbnailImage.setImageResource(ResourcesCompat.ID_NULL)
                    binding.thumbnailImage.visibility = View.GONE
                }
            }
            // The hidden model is still stored, so its thumbnail is the one compared on the next
            // update.
            false -> visibility = View.GONE
        }
    }


    fun setOnCloseButtonClicked(closeButtonClicked: () -> Unit) {
        val handleClick = { _: View ->
            closeButtonClicked()
        }
        // Replaces any listener set earlier.
        binding.audioCloseButton.setOnClickListener(handleClick)
    }

    fun setOnControlButtonClicked(controlButtonClicked: () -> Unit) {
        // Shows the loading view in place of the button until the next visible updatePlayerModel
        // call restores it.
        val handleClick = fun(_: View) {
            binding.controlButton.visibility = View.GONE
            binding.audioMiniLoadingView.visibility = View.VISIBLE
            controlButtonClicked()
        }
        binding.controlButton.setOnClickListener(handleClick)
    }

    data class MiniAudioPlayerModel(
            val articleName: String,
            val publicationName: String,
            val isPlaying: Boolean,
            val isVisible: Boolean,
            val timeRemaining: String,
            val articleThumbnail: IssueMediaThumbnail?,
    ) {

        /**
         * Returns the pause icon while playing and the play icon otherwise.
         */
        @DrawableRes
        fun playingControlButton(): Int =
                when (isPlaying) {
                    true -> R.drawable.ic_audio_mini_player_pause
                    false -> R.drawable.ic_audio_mini_player_play
                }
    }
}
