package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.storage.model.appconfig.PrenlyCmp

/**
 * The consent module that the current app config names: "prenly-cmp" is the app's own; any other
 * type, "none" among them, means no consent module. The module's status changes reach
 * subscribers here, after READY when a module is loaded and CONSENTS_CHANGED when it goes away; no
 * value is replayed on subscribe.
 */
object ConsentManagementModuleHolder {
    private var module: PrenlyCmpModule? = null
    private var moduleChanges: Disposable? = null
    private val statusChanges = PublishSubject.create<ConsentManagementModule.CmpModuleStatus>()

    @Synchronized
    private fun module(): ConsentManagementModule? {
        val cmp = AppConfigurationManager.getInstance().appConfig?.cmp as? PrenlyCmp
        if (cmp == null) {
            // The module is gone: the subscribers hear of it, so consents that came from it end.
            if (module != null) {
                moduleChanges?.dispose()
                module = null
                statusChanges.onNext(ConsentManagementModule.CmpModuleStatus.CONSENTS_CHANGED)
            }
            return null
        }
        if (module?.versionHash != cmp.versionHash) {
            moduleChanges?.dispose()
            module = PrenlyCmpModule(SyneniaReaderApplication.getContext(), cmp.featureByPurpose, cmp.versionHash).also {
                moduleChanges = it.statusChanges().subscribe(statusChanges::onNext)
            }
            statusChanges.onNext(ConsentManagementModule.CmpModuleStatus.READY)
        }
        return module
    }

    @JvmStatic
    fun isCmpEnabled(): Boolean = module() != null

    @JvmStatic
    fun subscribeForConsentModuleStatusChanges(): Observable<ConsentManagementModule.CmpModuleStatus> = statusChanges.hide()

    @JvmStatic
    fun shouldDisplayConsentIntroDialog(): Boolean = module()?.shouldDisplayConsentIntroDialog() ?: false

    @JvmStatic
    fun displayCmpSettingsDialog(activity: FragmentActivity) {
        module()?.displayCmpSettingsDialog(activity)
    }

    @JvmStatic
    fun hasConsentForFeature(feature: Cmp.Feature): Boolean = module()?.hasConsentForFeature(feature) ?: false
}
