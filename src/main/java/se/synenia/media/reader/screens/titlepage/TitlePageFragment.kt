/*
 * Shows one title's issues in a list and turns taps into view-model calls. A tap opens an unlocked
 * issue, and a locked one gets a buy or subscribe button for each in-app product of the host's app
 * config. The view model, keyed by the title id from the arguments, pushes states to render and
 * OpenIssue effects to handleSideEffect while the view lives. The host activity must implement
 * TitlePageFragmentHostActivity, or the casts throw.
 */
package se.synenia.media.reader.screens.titlepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetailsResponseListener
import org.orbitmvi.orbit.viewmodel.observe
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.InAppProducts
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.databinding.FragmentTitlePageBinding
import se.synenia.media.reader.databinding.ItemTitlePageIssueBinding
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.ConnectionErrorViewUtil
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.billing.BillingManager

/**
 * A title's issues, newest first: tapping one opens it; a locked one shows a buy button for each
 * in-app product of the app config, which buys it through the host's billing.
 */
class TitlePageFragment : BaseFragment() {

    /** The activity that holds the fragment and runs its billing. */
    interface TitlePageFragmentHostActivity {
        fun appConfig(): AppConfig
        fun getBillingManager(): BillingManager
        /** The issue being bought, to open once bought. */
        var issueIdentifierToOpen: IssueIdentifier?
        fun initiatePurchaseFlow(sku: String, billingType: String)
        fun querySkuDetails(itemType: String, skuList: List<String>, listener: SkuDetailsResponseListener)
    }

    companion object {
        private const val ARG_TITLE_ID = "title_id"

        /**
         * The title id travels in the arguments bundle, so a fragment rebuilt by the system still
         * finds it when the view model is first made.
         */
        fun newInstance(titleId: Int) = TitlePageFragment().apply { arguments = bundleOf(ARG_TITLE_ID to titleId) }
    }

    /** Buys through the host resumed at the time, so a view model that outlives its fragment keeps no screen. */
    private object HostBilling : TitlePageViewModel.BillingManagerDelegate {
        override fun initiatePurchaseFlow(sku: String, billingType: String) {
            (SyneniaReaderApplication.getCurrentActivity() as? TitlePageFragmentHostActivity)?.initiatePurchaseFlow(sku, billingType)
        }
    }

    /**
     * The view model is made on first use, in onViewCreated, when the activity and arguments
     * exist. The provider scopes it to this fragment, so it outlives rebuilt views.
     */
    private val viewModel by lazy {
        val factory = TitlePageViewModelFactory(requireActivity().application, requireArguments().getInt(ARG_TITLE_ID), HostBilling)
        ViewModelProvider(this, factory)[TitlePageViewModel::class.java]
    }
    /**
     * This is null while no view exists, because onDestroyView clears it, and render checks for
     * that.
     */
    private var binding: FragmentTitlePageBinding? = null
    private val adapter = IssueAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTitlePageBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.titlePageIssues.layoutManager = LinearLayoutManager(requireContext())
        binding.titlePageIssues.adapter = adapter
        binding.titlePageConnectionError.connectionErrorMyContent.visibility = View.GONE
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null product list becomes empty, so locked issues then show no buy buttons. The
        // products are set before observing starts, so the first rows bound already see them.
        adapter.products = (activity as TitlePageFragmentHostActivity).appConfig().inAppProducts.orEmpty()
        viewModel.observe(viewLifecycleOwner, state = ::render, sideEffect = ::handleSideEffect)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Signing in or out changes which issues are locked. */
    fun onEventMainThread(event: UserTokenUpdatedEvent) {
        viewModel.loadIssues()
    }

    private fun render(state: TitlePageState) {
        // A state that arrives after the view is gone is dropped.
        val binding = binding ?: return
        val error = state.error
        if (error != null) {
            binding.titlePageIssues.visibility = View.GONE
            // The retry action reloads the issues, and the state's tint colour is passed to the
            // error view.
            ConnectionErrorViewUtil.displayConnectionErrorView(error, binding.titlePageConnectionError, {}, { viewModel.loadIssues() }, state.tabBarTintColor)
        } else {
            binding.titlePageConnectionError.root.visibility = View.GONE
            binding.titlePageIssues.visibility = View.VISIBLE
        }
        // The issues are handed over in both branches, so the list keeps whatever the state
        // carries even while it is hidden behind the error.
        adapter.issues = state.issues
    }

    private fun handleSideEffect(sideEffect: TitlePageSideEffect) {
        when (sideEffect) {
            is TitlePageSideEffect.OpenIssue -> IssueDownloadService.forIssue(sideEffect.identifier).open()
        }
    }

    private fun buy(issue: TitlePageIssue, product: InAppProducts) {
        (activity as TitlePageFragmentHostActivity).issueIdentifierToOpen = issue.info.identifier
        // The view model records the purchase in Preferences and starts the flow as a SUBS
        // purchase for a subscription product and as INAPP for any other product.
        viewModel.buy(issue, product)
    }

    private class IssueHolder(val binding: ItemTitlePageIssueBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class IssueAdapter : RecyclerView.Adapter<IssueHolder>() {
        var products: List<InAppProducts> = emptyList()
        var issues: List<TitlePageIssue> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = issues.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            IssueHolder(ItemTitlePageIssueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: IssueHolder, position: Int) {
            val issue = issues[position]
            val row = holder.binding
            row.issueName.text = issue.info.name
            // The view model ignores taps on locked issues, so on those rows only the buy buttons
            // act.
            row.root.setOnClickListener { viewModel.issueClicked(issue) }
            row.issueLocked.visibility = if (issue.locked) View.VISIBLE else View.GONE
            // Holders are reused, so an earlier row's buttons are removed before this row's are
            // added; without this they would pile up.
            row.issueBuyButtons.removeAllViews()
            if (issue.locked) {
                for (product in products) {
                    // A product whose purchaseType is "subscription" gets the subscribe label and
                    // any other product gets the buy label, each filled with the product name.
                    val label = if (product.purchaseType == "subscription") R.string.title_page_subscribe else R.string.title_page_buy
                    val button = Button(row.root.context)
                    button.text = getString(label, product.productName)
                    button.setOnClickListener { buy(issue, product) }
                    row.issueBuyButtons.addView(button)
                }
            }
        }
    }
}
