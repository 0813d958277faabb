/*
 * Sets up a connection-error view: it wires the Retry and My content buttons, tints both unless
 * tint is 0, and makes the root visible; nothing here hides the view again.
 */
package se.synenia.media.reader.screens

import android.content.res.ColorStateList
import android.view.View
import se.synenia.media.reader.databinding.DialogConnectionErrorBinding
import se.synenia.media.reader.event.net.NoInternetCause

/** Shows a screen's connection error with Retry and Go to My content. */
object ConnectionErrorViewUtil {
    fun displayConnectionErrorView(
        cause: NoInternetCause,
        binding: DialogConnectionErrorBinding,
        goToMyContent: View.OnClickListener,
        retry: View.OnClickListener,
        tint: Int,
    ) {
        binding.connectionErrorRetry.setOnClickListener(retry)
        binding.connectionErrorMyContent.setOnClickListener(goToMyContent)
        // 0 keeps the layout's own button backgrounds; any other value is used as a single ARGB
        // colour for both buttons.
        if (tint != 0) {
            binding.connectionErrorRetry.backgroundTintList = ColorStateList.valueOf(tint)
            binding.connectionErrorMyContent.backgroundTintList = ColorStateList.valueOf(tint)
        }
        binding.root.visibility = View.VISIBLE
    }
}
