package se.synenia.media.reader.utils

import android.graphics.Color
import se.synenia.domain.model.Section

private const val DEFAULT_SECTION_COLOR = 0xFF1E4B7A.toInt()

/** The section's own colour, or the app's primary colour when it has none or it does not parse. */
fun getPrimaryColor(section: Section): Int =
    section.color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: DEFAULT_SECTION_COLOR
