package se.synenia.media.reader.utils

import se.synenia.media.reader.model.articlereader.DocumentFragment

/** The document fragments built for each article id, kept while the app runs. */
object ArticleFragmentStorage {
    val fragmentsPerArticle: MutableMap<Int, MutableList<DocumentFragment>> = mutableMapOf()
}
