package se.synenia.media.reader.screens.adapter.items

import android.graphics.drawable.Drawable

/** A grid item's icon; a tap hands [token] back. */
data class IconData(val drawable: Drawable?, val token: Int, val contentDescription: String)
