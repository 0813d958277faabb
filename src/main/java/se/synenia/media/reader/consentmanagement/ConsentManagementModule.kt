package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.consentmanagement.Cmp

/** A consent module: the user's consents, the dialog that changes them, and their changes. */
interface ConsentManagementModule {
    fun hasConsentForFeature(feature: Cmp.Feature): Boolean

    fun shouldDisplayConsentIntroDialog(): Boolean

    fun displayCmpSettingsDialog(activity: FragmentActivity)

    fun statusChanges(): Observable<CmpModuleStatus>

    enum class CmpModuleStatus {
        /** The app config's module is loaded: its stored consents apply from now on. */
        READY,
        CONSENTS_CHANGED
    }
}
