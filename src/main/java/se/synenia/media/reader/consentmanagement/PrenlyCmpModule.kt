/*
 * Rebuilds the purpose list from the feature map and the stored approvals on every call to
 * config(). Because of that, hasConsentForFeature and the settings dialog always read the latest
 * saved choices. The dialog shows the list through an adapter, and its Save button hands the
 * adapter's current items to save. save writes them to preferences and then emits CONSENTS_CHANGED
 * on the subject that statusChanges exposes.
 */
package se.synenia.media.reader.consentmanagement

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.ui.adapter.PrenlyPurposeListAdapter
import se.synenia.storage.model.appconfig.FeatureByPurpose

/**
 * The app's own consent module: the purposes of the app config's feature map, each approved or
 * not by the user in its settings dialog and stored on the device. The intro is due until the
 * user has saved choices for this version of the config.
 */
class PrenlyCmpModule(
    private val context: Context,
    private val featureByPurpose: FeatureByPurpose,
    val versionHash: String,
) : ConsentManagementModule {
    /**
     * One preferences file serves every instance, whatever its versionHash. Approvals are keyed by
     * purpose id only, so they carry over to a new config version; only saved_version tells
     * versions apart.
     */
    private val preferences = context.getSharedPreferences("prenly_cmp", Context.MODE_PRIVATE)
    private val changes = PublishSubject.create<ConsentManagementModule.CmpModuleStatus>()

    /**
     * Values of featureByPurpose are flattened and deduplicated in first-seen order, and keys name
     * what each purpose is used for. For example, {a=[ads, stats], b=[stats]} gives the purposes
     * ads ("Ads") and stats ("Stats"), and stats' description lists "a, b". A purpose never saved
     * starts not approved.
     */
    fun config(): PrenlyCmp.Config = PrenlyCmp.Config(
        purposes = featureByPurpose.values.flatten().distinct().map { id ->
            PrenlyCmp.Config.PrenlyPurposes(
                id = id,
                heading = id.replaceFirstChar { it.uppercase() },
                changeable = true,
                approved = preferences.getBoolean(KEY_APPROVED + id, false),
                descriptionHtml = context.getString(R.string.cmp_purpose_used_for,
                    featureByPurpose.filterValues { id in it }.keys.joinToString(", ")),
            )
        },
        purposesByFeature = featureByPurpose,
    )

    /** Stores the user's choices and tells the subscribers. */
    fun save(purposes: List<PrenlyCmp.Config.PrenlyPurposes>) {
        // The saved version goes in the same batch as the approvals, so the intro is no longer due
        // for this versionHash once saved. apply() updates the in-memory values at once, so the
        // CONSENTS_CHANGED below already sees them.
        val editor = preferences.edit().putString(KEY_SAVED_VERSION, versionHash)
        // Only purposes in the list are written; any other stored approval keeps its value.
        purposes.forEach { editor.putBoolean(KEY_APPROVED + it.id, it.approved) }
        editor.apply()
        changes.onNext(ConsentManagementModule.CmpModuleStatus.CONSENTS_CHANGED)
    }

    override fun hasConsentForFeature(feature: Cmp.Feature) = PrenlyCmp(config()).hasConsentForFeature(feature)

    /**
     * True when nothing has ever been saved (null), and again whenever the config's versionHash
     * differs from the one saved.
     */
    override fun shouldDisplayConsentIntroDialog() = preferences.getString(KEY_SAVED_VERSION, null) != versionHash

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
        val adapter = PrenlyPurposeListAdapter()
        // save receives adapter.currentList, so what is stored is whatever items the adapter holds
        // when Save is pressed.
        adapter.submitList(config().purposes)
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // Cancel dismisses without writing, leaving the approvals and the intro state as they
        // were.
        AlertDialog.Builder(activity)
            .setTitle(R.string.cmp_settings_title)
            .setView(list)
            .setPositiveButton(R.string.cmp_save) { _, _ -> save(adapter.currentList) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * hide() keeps callers from pushing into the subject; a late subscriber gets no earlier value.
     */
    override fun statusChanges(): Observable<ConsentManagementModule.CmpModuleStatus> = changes.hide()

    private companion object {
        const val KEY_APPROVED = "approved_"
        const val KEY_SAVED_VERSION = "saved_version"
    }
}
