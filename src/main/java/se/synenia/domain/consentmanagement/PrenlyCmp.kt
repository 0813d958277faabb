package se.synenia.domain.consentmanagement

/**
 * The app's own consent platform: a feature may run when every purpose the app config maps it to
 * is approved.
 */
class PrenlyCmp(val config: Config) : Cmp {

    override fun hasConsentForFeature(feature: Cmp.Feature): Boolean {
        val required = config.purposesByFeature[feature.name.lowercase()] ?: return false
        return required.all { id -> config.purposes.any { it.id == id && it.approved } }
    }

    data class Config(
        val purposes: List<PrenlyPurposes>,
        val purposesByFeature: Map<String, List<String>>,
    ) {
        data class PrenlyPurposes(
            val id: String,
            val heading: CharSequence?,
            val changeable: Boolean,
            val approved: Boolean,
            val descriptionHtml: String?,
        )
    }
}
