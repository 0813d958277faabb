package se.synenia.media.reader.audio

import android.view.View
import se.synenia.media.reader.widget.ReaderPageLayout

/** Hides the mini player while a page scrolls down and brings it back when it scrolls up. */
class MiniAudioPlayerHostScrollListener(private val player: MiniAudioPlayer) : ReaderPageLayout.ReaderPageScrolled {
    private var lastScrollY = 0

    override fun onPageScrolled(scrollY: Int) {
        if (player.visibility == View.VISIBLE) {
            if (scrollY > lastScrollY) player.animateHide() else if (scrollY < lastScrollY) player.animateAppear()
        }
        lastScrollY = scrollY
    }
}
