package se.synenia.domain.consentmanagement

/** A consent management platform: whether the user has consented to what a feature needs. */
interface Cmp {
    fun hasConsentForFeature(feature: Feature): Boolean

    enum class Feature {
        MATOMO_ANALYTICS, FIREBASE_ANALYTICS
    }
}
