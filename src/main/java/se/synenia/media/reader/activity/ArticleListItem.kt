/*
 * Models the two kinds of article-list rows: a selectable article row whose optional listener
 * receives a section and page, and a plain summary label row.
 */
package se.synenia.media.reader.activity

sealed class ArticleListItem {
    data class ArticleListItemArticle(
        val id: Int,
        val label: String,
        val sectionAndPage: String,
        val isSelected: Boolean,
        val onClickListener: OnItemClickedListener?,
    ): ArticleListItem() {
        fun interface OnItemClickedListener {
            fun onItemClicked(section: Int, page: Int)
        }
    }

    data class ArticleListItemSummary(
        val label: String
    ): ArticleListItem()
}
