/*
 * Builds, caches and queries the list of display fragments for an article by checking its document
 * against a schema and turning each validated entry into a fragment through a chain of factories.
 * getFragments reuses the per-article list in ArticleFragmentStorage when it is non-empty.
 * Otherwise it fills that same list in place: it tracks nesting levels so that deeper entries go
 * into their enclosing container, puts one audio control in front of the first fitting top-level
 * fragment of an audio article, and appends "part" child articles at the end. Word count, title
 * lookup and child-article merging all read through getFragments. Some entry points lock on this
 * object, but getFragments does not.
 */
package se.synenia.media.reader.utils

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import java.io.IOException
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.media.reader.model.articlereader.DocumentFragment
import se.synenia.media.reader.model.articlereader.FragmentAudioControl
import se.synenia.media.reader.model.articlereader.FragmentContainer
import se.synenia.media.reader.model.articlereader.FragmentImageContainer
import se.synenia.media.reader.model.articlereader.FragmentImageReference
import se.synenia.media.reader.model.articlereader.FragmentMediaContainer
import se.synenia.media.reader.model.articlereader.FragmentPart
import se.synenia.media.reader.model.articlereader.FragmentReference
import se.synenia.media.reader.model.articlereader.FragmentText
import se.synenia.media.reader.model.articlereader.FragmentVideoContainer
import se.synenia.media.reader.model.articlereader.FragmentVideoReference
import se.synenia.media.reader.model.articlereader.ParagraphType
import se.synenia.media.reader.model.articlereader.Presentation
import unnamed.Logger
import unnamed.SchemaValidator
import unnamed.ValidationResult
import unnamed.getObjectMapper

object ArticleUtil {
    /**
     * Throws if index is outside the built list; building happens on demand through getFragments.
     */
    @Synchronized
    fun Article.getFragment(issue: Issue, index: Int): DocumentFragment =
        getFragments(issue)[index]

    /**
     * Only looks at the cache, so this is false for an article whose fragments have not been built
     * yet, even if its document would produce some.
     */
    @Synchronized
    fun Article.hasFragments() = fragments(this).isNotEmpty()

    @Synchronized
    fun Article.getFragmentsWithChildArticles(issue: Issue): List<DocumentFragment> {
        // Copies the list so that adding the short articles' fragments leaves the cached list of
        // this article unchanged.
        val fragments = getFragments(issue).toMutableList()
        val shortArticles = issue.getChildArticles(id) { article -> article.isShortArticle() }
        for (shortArticle in shortArticles) {
            val shortArticleFragments = shortArticle.getFragments(issue)
            fragments.addAll(shortArticleFragments)
        }
        return fragments
    }

    fun Article.getFragments(issue: Issue): List<DocumentFragment> {
        // The cached list is returned by reference and filled in place below, so building here
        // also populates the cache. An article that yields nothing stays empty and is parsed again
        // on every call.
        val fragments = fragments(this)
        if (fragments.isNotEmpty()) return fragments
        val validationResult = validate() ?: return fragments
        var audioArticle = hasAudio()
        // Maps a nesting level to the most recent container opened at that level; toplevelWrapper
        // is the container that receives entries at the current level.
        var fragmentWrappers: MutableMap<Int, FragmentContainer> = hashMapOf()
        var currentLevel = 0
        var toplevelWrapper: FragmentContainer? = null
        // A document that fails validation gives the empty cached list too.
        val entries = (if (validationResult.isValid) validationResult.entries else null) ?: return fragments
        entries.forEach { entry ->
            // On a level change, find the enclosing container and drop those at this level or deeper
            if (entry.level != currentLevel) {
                // Looks up the containing fragment only when the level changes. Example: a
                // container is opened at level 1 and the next entry is at level 2, so that
                // container becomes the target. A later entry back at level 1 searches level 0,
                // finds nothing and drops the level-1 container.
                toplevelWrapper = getContainingFragment(fragmentWrappers, entry.level)
                cleanupContainers(fragmentWrappers, entry.level)
            }
            currentLevel = entry.level
            val value = entry.value
            // Entries whose value is not a map are skipped. The keys are assumed to be strings.
            if (value !is Map<*, *>) return@forEach
            val fragment = value as Map<String, Any>
            val type = entry.typedef
            // Missing keys fall back to the defaults, so text is read from
            // fragment["data"]["text"].
            val fragmentType = tryGet(fragment, "fragment", "")
            val paragraphType = tryGet(fragment, "type", "")
            val data = tryGet(fragment, "data", HashMap<String, Any>())
            val text = tryGet(data, "text", "")
            // The schema type definition must start with the fragment kind, or else the entry is
            // ignored.
            if (!type.startsWith(fragmentType)) return@forEach
            // The first factory whose accept returns true wins. Text and paragraph need non-empty
            // text, while container and reference accept any text. Each factory receives the whole
            // entry map, not only its "data" child.
            var documentFragment: DocumentFragment? = when {
                TextFragmentFactory.accept(
                    fragmentType,
                    paragraphType,
                    text
                ) -> TextFragmentFactory.create(paragraphType, text, fragment, issue, this, fragments.size)

                ParagraphFragmentFactory.accept(
                    fragmentType,
                    paragraphType,
                    text
                ) -> ParagraphFragmentFactory.create(paragraphType, text, fragment, issue, this, fragments.size)

                ContainerFragmentFactory.accept(
                    fragmentType,
                    paragraphType,
                    text
                ) -> ContainerFragmentFactory.create(paragraphType, text, fragment, issue, this, fragments.size).also {
                    it?.let {
                        // The new container is stored at the current level, so that later deeper
                        // entries find it. It is itself still placed below, into its parent or the
                        // top list.
                        fragmentWrappers[currentLevel] = it
                    }
                }

                ReferenceFragmentFactory.accept(
                    fragmentType,
                    paragraphType,
                    text
                ) -> ReferenceFragmentFactory.create(paragraphType, text, fragment, issue, this, fragments.size)

                else -> null
            }
            documentFragment?.let {
                // addToContainer is false when there is no enclosing container or it refuses the
                // fragment, and only then does the fragment go to the top-level list.
                if (addToContainer(toplevelWrapper, it).not()) {
                    if (audioArticle && AudioFragmentFactory.accept(fragmentType, paragraphType, text, it)) {
                        // Clearing audioArticle limits the audio control to one per build.
                        val audioFragment = AudioFragmentFactory.create(paragraphType, text, fragment, issue, this, fragments.size).also { audioArticle = false }
                        fragments.add(audioFragment)
                        // The fragment was created with the pre-insert size as index. Example: the
                        // size is 2, so the fragment gets index 2. The audio control takes
                        // position 2, and both indexes become 3, which matches where the fragment
                        // is added next.
                        it.originalParagraphIndex = fragments.size
                        it.paragraphIndex = fragments.size
                    }
                    fragments.add(it)
                }
            }
        }
        // Part child articles come after all document entries, each indexed by the list size at
        // the time it is added.
        issue.getChildArticles(id) { article -> "part" == article.type }.forEach { partArticle ->
            fragments.add(FragmentPart(issue, partArticle, fragments.size))
        }
        return fragments
    }

    private fun addToContainer(
        container: FragmentContainer?,
        newFragment: DocumentFragment
    ): Boolean = container?.addFragment(newFragment) ?: false


    private fun cleanupContainers(
        wrappers: MutableMap<Int, FragmentContainer>,
        level: Int
    ) {
        val keysToRemove = mutableListOf<Int>()
        // Keys are gathered first and removed afterwards, so the map is not changed while its key
        // set is being iterated.
        for (key in wrappers.keys) {
            if (key >= level) keysToRemove.add(key)
        }
        for (key in keysToRemove) wrappers.remove(key)
    }

    private fun getContainingFragment(
        wrappers: Map<Int, FragmentContainer>,
        currentLevel: Int
    ): FragmentContainer? {
        // Walks from the level just above toward 0 and returns the nearest container. For example,
        // level 3 checks 2, then 1, then 0.
        for (level in currentLevel - 1 downTo 0) wrappers[level]?.let { return it }
        return null
    }

    /**
     * A missing or null-valued key yields the default.
     */
    private fun <T : Any> tryGet(map: Map<String, Any>, key: String, default: T): T {
        return try {
            map[key]?.let { it as T } ?: default
        } catch (e: NullPointerException) {
            default
        }
    }

    interface FragmentFactory {
        /**
         * accept decides whether this factory handles an entry; create builds it, and a null
         * result drops the entry. In this file only the audio factory reads nextFragment.
         */
        fun accept(fragment: String, type: String, text: String, nextFragment: DocumentFragment? = null): Boolean
        fun create(type: String, text: String, data: Map<String, Any>, issue: Issue, article: Article, index: Int): DocumentFragment?
    }

    object TextFragmentFactory : FragmentFactory {
        override fun accept(fragment: String, type: String, text: String, nextFragment: DocumentFragment?): Boolean {
            return "text" == fragment && text.length > 0
        }

        override fun create(type: String, text: String, data: Map<String, Any>, issue: Issue, article: Article, index: Int): DocumentFragment? {
            return try {
                FragmentText(type, text, index)
            } catch (e: Exception) {
                Logger.error(e)
                null
            }
        }
    }

    object ParagraphFragmentFactory : FragmentFactory {
        override fun accept(fragment: String, type: String, text: String, nextFragment: DocumentFragment?): Boolean {
            return "paragraph" == fragment && text.length > 0
        }

        override fun create(type: String, text: String, data: Map<String, Any>, issue: Issue, article: Article, index: Int): DocumentFragment? {
            return try {
                // The paragraph type name picks a factory from ParagraphType. Any exception is
                // logged and gives null, so the entry is skipped.
                val paragraphType = ParagraphType.fromName(type)
                val factory = paragraphType.fragmentFactory
                factory?.create(text, index, null)
            } catch (e: Exception) {
                Logger.error(e)
                null
            }
        }
    }

    object AudioFragmentFactory : FragmentFactory {
        override fun accept(fragment: String, type: String, text: String, nextFragment: DocumentFragment?): Boolean {
            // Accepts any fragment except a media container, so the audio control is not placed
            // directly in front of one.
            return nextFragment !is FragmentMediaContainer
        }

        override fun create(type: String, text: String, data: Map<String, Any>, issue: Issue, article: Article, index: Int): FragmentAudioControl {
            return FragmentAudioControl(issue, article)
        }
    }

    object ContainerFragmentFactory : FragmentFactory {
        override fun accept(fragment: String, type: String, text: String, nextFragment: DocumentFragment?): Boolean {
            return "container" == fragment
        }

        override fun create(type: String, text: String, data: Map<String, Any>, issue: Issue, article: Article, index: Int): FragmentContainer? {
            return when (type) {
                "image" -> FragmentImageContainer(issue, article, 0)
                "media" -> FragmentMediaContainer(issue, article, 0, Presentation.fromString(tryGet(tryGet(data, "meta", HashMap<String, Any>()), "presentation", HashMap<String, Any>())["display"] as String?))
                "video" -> FragmentVideoContainer(issue, article, 0)
                else -> null
            }
        }
    }

    object ReferenceFragmentFactory : FragmentFactory {
        override fun accept(fragment: String, type: String, text: String, nextFragment: DocumentFragment?): Boolean {
            return "reference" == fragment
        }

        override fun create(type: String, text: String, data: Map<String, Any>, issue: Issue, article: Article, index: Int): FragmentReference? {
            // The reference id comes from fragment["data"]["reference"], because the whole entry
            // map is passed in as data.
            val reference = tryGet(data, "data", HashMap<String, Any>())["reference"] as String?
            return when (type) {
                "image" -> FragmentImageReference(issue, article, reference, 0)
                "video" -> FragmentVideoReference(issue, article, reference, 0)
                else -> null
            }
        }
    }

    fun Article.getWordCount(context: Context, issue: Issue): Int {
        var wordCount = 0
        val fragments = getFragments(issue)
        // Counts a word at each step from whitespace to non-whitespace. For example, "a  b c"
        // counts 3. Each text view starts as if after whitespace, so separate views never merge
        // words.
        for (fragment in fragments) fragment.forEachTextView(context) { _, content, _ ->
            var lastCharIsWhitespace = true
            val text = content.toString()
            val textLength = text.length
            for (i in 0 until textLength) {
                val currentCharIsWhitespace = Character.isWhitespace(text[i])
                if (lastCharIsWhitespace && !currentCharIsWhitespace) wordCount++
                lastCharIsWhitespace = currentCharIsWhitespace
            }
        }
        return wordCount
    }

    /**
     * Returns null when there is no document, the schema file cannot be read or parsed, or the
     * validator throws. A returned result can still be invalid, and getFragments checks isValid.
     */
    fun Article.validate(): ValidationResult? {
        if (document == null) return null
        val schema = FileUtility.fileGetContents(StorageUtils.getSchemaPath(documentSchema)) ?: return null
        val schemaMap = deserializedMap<String, Any>(schema) ?: return null
        val validationResult = ValidationResult()
        val validator = SchemaValidator(schemaMap, validationResult)
        return try {
            validator.validate(document)
            validationResult
        } catch (e: SchemaValidator.ValidationException) {
            Logger.errorWithMessage(e, "Validation error!")
            null
        }
    }

    private fun fragments(article: Article): MutableList<DocumentFragment> {
        // getOrPut stores the new empty list, so fragments added to it later persist per article
        // id.
        return ArticleFragmentStorage.fragmentsPerArticle.getOrPut(article.id) { mutableListOf() }
    }

    fun determineArticleTitle(
        context: Context?,
        issue: Issue,
        article: Article
    ): String {
        // If the article supplies a name, use that one.
        var name: String? = article.name
        if (name != null && !name.isBlank()) {
            return name
        }

        // If the article has fragments, try to find the text content of the first fragment with text.
        val fragments = article.getFragments(issue)
        for (fragment: DocumentFragment in fragments) {
            name = fragment.getConcatenatedText(context).toString()
            if (name.length > 0) {
                // Newlines become spaces so the title stays on one line. An empty string is
                // returned when no fragment has text.
                return name.replace("\n", " ", false)
            }
        }
        return ""
    }

    private fun <K, V> deserializedMap(schemaJson: String): Map<K, V>? {
        val typeRef = object : TypeReference<Map<K, V>>() {}
        return try {
            // Parse failures arrive as IOException (Jackson's processing exceptions extend it).
            // They are logged and give null, which validate treats as no result.
            getObjectMapper().readValue(schemaJson, typeRef)
        } catch (e: IOException) {
            Logger.error(e)
            null
        }
    }
}
