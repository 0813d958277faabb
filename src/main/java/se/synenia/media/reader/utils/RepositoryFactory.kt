package se.synenia.media.reader.utils

import se.synenia.media.reader.net.ApiRepository

/** Hands out the app's client of its server. */
object RepositoryFactory {
    private val repository = ApiRepository(FlavorApiConfigurationProvider.INSTANCE)

    fun obtainRepo(): ApiRepository = repository
}
