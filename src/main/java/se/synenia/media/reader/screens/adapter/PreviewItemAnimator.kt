package se.synenia.media.reader.screens.adapter

import androidx.recyclerview.widget.DefaultItemAnimator

/** The grid's animator: a changed item (a favourite toggled) is redrawn in place, without a fade. */
class PreviewItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
