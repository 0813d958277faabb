package se.synenia.media.reader.model.articlereader

import android.view.ViewGroup

/** Makes the fragment of a paragraph's text. */
fun interface FragmentFactory {
    fun create(text: String, index: Int, parent: ViewGroup?): DocumentFragment?
}

/** The paragraph types of the article schema, each with the fragment it becomes. */
enum class ParagraphType(val fragmentFactory: FragmentFactory?) {
    HEADLINE(FragmentFactory { text, index, _ -> FragmentText("headline", text, index) }),
    LEAD(FragmentFactory { text, index, _ -> FragmentText("lead", text, index) }),
    BODY(FragmentFactory { text, index, _ -> FragmentText("body", text, index) }),
    BYLINE(FragmentFactory { text, index, _ -> FragmentText("byline", text, index) }),
    VIGNETTE(FragmentFactory { text, index, _ -> FragmentText("vignette", text, index) }),
    QUOTE(FragmentFactory { text, index, _ -> FragmentQuote(text, index) }),
    UNKNOWN(null);

    companion object {
        @JvmStatic
        fun fromName(name: String): ParagraphType = entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: UNKNOWN
    }
}

/** How a media container shows: in the text, or full width. */
enum class Presentation {
    INLINE, FULL;

    companion object {
        @JvmStatic
        fun fromString(value: String?): Presentation = if ("inline".equals(value, ignoreCase = true)) INLINE else FULL
    }
}
