package se.synenia.media.reader.screens.titlepage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.domain.model.InAppProducts
import se.synenia.media.reader.event.net.NoInternetCause
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.billing.BillingModel
import unnamed.Logger

/**
 * The title page of one title: its issues from the server, opened when tapped; a locked issue is
 * bought through the host's billing.
 */
class TitlePageViewModel(
    application: Application,
    private val titleId: Int,
    private val billingManagerDelegate: BillingManagerDelegate,
) : AndroidViewModel(application), ContainerHost<TitlePageState, TitlePageSideEffect> {

    /** The store's purchase flow, as the host's BillingManager runs it. */
    interface BillingManagerDelegate {
        /** billingType is a BillingClient.SkuType. */
        fun initiatePurchaseFlow(sku: String, billingType: String)
    }

    override val container = container<TitlePageState, TitlePageSideEffect>(TitlePageState()) { loadIssues() }

    /** Loads the issues again, for example after a sign-in or a connection error. */
    fun loadIssues() = intent {
        val result = withContext(Dispatchers.IO) {
            PrenlyIssueManager.getInstance().requestLatestIssuesStream(titleId, MAX_ISSUES).blockingFirst()
        }
        if (result.indicatesSuccess()) {
            val loggedIn = UserManager.isLoggedIn()
            val issues = result.data.map { TitlePageIssue(it, !it.isFree && !it.isPurchased && !loggedIn) }
            reduce { state.copy(issues = issues, error = null) }
        } else {
            val cause = NoInternetCause.fromError(result.error)
            if (cause != null) {
                updateErrorState(cause, Preferences.getTopbarColor())
            } else {
                Logger.error(result.error, "Issues of title $titleId not loaded")
            }
        }
    }

    fun issueClicked(issue: TitlePageIssue) = intent {
        if (!issue.locked) {
            postSideEffect(TitlePageSideEffect.OpenIssue(issue.info.identifier))
        }
    }

    /** Starts buying the issue with the product; the issue opens once the store reports the purchase. */
    fun buy(issue: TitlePageIssue, product: InAppProducts) {
        Preferences.setCurrentPurchase(BillingModel(issue.info.identifier, product.productName, null))
        val skuType = if (product.purchaseType == "subscription") BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        billingManagerDelegate.initiatePurchaseFlow(product.productName, skuType)
    }

    private companion object {
        const val MAX_ISSUES = 50
    }
}
