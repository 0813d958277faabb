package se.synenia.media.reader

import se.synenia.media.reader.app.BaseFlavorConfig
import unnamed.FlavorConfig

/** Holds the flavour this build is: the reader app with its API client. */
object FlavorConfigHolder {
    private val flavorConfig = object : BaseFlavorConfig() {
        override val clientId = "reader-app"
        override val clientSecret = "reader-app-secret"
        override val showVoiceSelectPage = true
    }

    fun getFlavorConfig(): FlavorConfig = flavorConfig
}
