/*
 * Shows the TV list of purposes as a non-cancelable dialog backed by TvPurposesViewModel.
 * onCreateView builds a PurposesAdapter over the model's category-filtered purposes and shows it
 * in a RecyclerView with a centering layout manager and section-header decoration. Two listeners
 * handle row events. The purpose listener changes consent state or opens PurposeDetailFragment,
 * and the data-processing listener opens DataProcessingDetailFragment. Live data observers call
 * refreshPurposes, which redraws the list and syncs the "all purposes" toggle with the model.
 * uiBinder is active only from onResume to onPause, and dialogCallbacks holds the activity only
 * from onAttach to onDetach.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.Didomi
import io.didomi.sdk.Purpose
import io.didomi.sdk.adapters.CenterLayoutManager
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import javax.inject.Inject

class TvPurposesFragment : DidomiBaseDialogFragment(), PurposesUpdateListener {
    @Inject
    internal lateinit var model: TvPurposesViewModel

    @Inject
    internal lateinit var uiProvider: UiProvider

    /**
     * Set in onCreateView. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var purposesRecyclerView: RecyclerView
    private lateinit var adapter: PurposesAdapter

    private var dialogCallbacks: DialogCallbacksInterface? = null
    private val uiBinder = PurposesUiBinder()

    /**
     * Turns bottom padding back on and rebinds every row, then syncs the toggle-all state.
     * runOnUiThread runs that sync at once when already on the UI thread and posts it otherwise.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun refreshPurposes() {
        adapter.showBottomPadding = true
        adapter.notifyDataSetChanged()
        requireActivity().runOnUiThread {
            refreshAdapterState()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun refreshAdapterState() {
        adapter.setAllPurposesState(model.toggleAllPurposesState)
    }

    /**
     * The host is told the purposes screen was cancelled before the dialog closes.
     */
    override fun dismiss() {
        dialogCallbacks?.onPurposesCancelled()
        super.dismiss()
    }

    override fun onAttach(context: Context) {
        val component: DidomiComponent = Didomi.getInstance().getComponent() as DidomiComponent
        model = component.tvPurposesModelProvider.get()
        uiProvider = component.uiProviderProvider.get()
        super.onAttach(context)
        // Null when the activity does not implement DialogCallbacksInterface. Every callback is
        // called through ?., so it is then skipped.
        dialogCallbacks = activity as? DialogCallbacksInterface
    }

    override fun onCancel(dialog: DialogInterface) {
        // Logs the preferences as closed before the default cancel handling.
        model.logConsentPreferencesAsClose()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.Didomi_Theme_TVDialog).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.didomi_fragment_tv_purposes, container, false)

        // Logged each time the view is created.
        model.logShowPreferences()
        adapter = PurposesAdapter(model).apply {
            purposesListener = purposeListener
            // this@TvPurposesFragment is needed because inside apply the bare name resolves to the
            // adapter's own dataProcessingListener. Both listener properties are initialized at
            // construction, before onCreateView can run.
            dataProcessingListener = this@TvPurposesFragment.dataProcessingListener
        }

        purposesRecyclerView = view.findViewById(R.id.purposes_view)
        purposesRecyclerView.setHasFixedSize(true)
        purposesRecyclerView.layoutManager = CenterLayoutManager(view.context)
        purposesRecyclerView.adapter = adapter

        // Item view type -3 marks a section header
        purposesRecyclerView.addItemDecoration(
            SectionHeaderDecorator(
                purposesRecyclerView,
                { position ->
                    adapter.getItemViewType(position) == -3
                }
            )
        )

        // No item animator, so notify calls redraw rows without change animations.
        purposesRecyclerView.itemAnimator = null
        // Loads the filtered list and binds it, then aligns the toggle-all row with the model.
        adapter.setPurposeList(adapter.model.getPurposesDataFilteredByCategory())
        adapter.notifyDataSetChanged()
        refreshAdapterState()

        return view
    }

    override fun onDestroyView() {
        // Removes the two observers added in onViewCreated.
        model.purposesUpdateLiveData.removeObservers(viewLifecycleOwner)
        model.contractsUpdateLiveData.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onDetach() {
        dialogCallbacks = null
        super.onDetach()
    }

    override fun onPause() {
        // Stops the binder started in onResume, so it is active only while resumed.
        uiBinder.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        uiBinder.init(this, uiProvider)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // data observers, invalidating recycle view adapter
        model.purposesUpdateLiveData.observe(viewLifecycleOwner, Observer {
            // Refreshes only when the purposes update is true. Contract updates refresh on any
            // value.
            if (it) {
                refreshPurposes()
            }
        })

        model.contractsUpdateLiveData.observe(viewLifecycleOwner, Observer {
            refreshPurposes()
        })
    }

    private val purposeListener: PurposeActionListener<Purpose> = object : PurposeActionListener<Purpose> {
        override fun onAllPurposesListToggled(allPurposesChecked: Boolean) {
            // A DidomiNotReadyException is printed and swallowed, and the live data and adapter
            // updates below still run.
            if (allPurposesChecked) {
                try {
                    model.enableAllPurposes()
                    model.eventsRepository.triggerEvent(PreferencesClickAgreeToAllPurposesEvent())
                } catch (e: DidomiNotReadyException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    model.disableAllPurposes()
                    model.eventsRepository.triggerEvent(PreferencesClickDisagreeToAllPurposesEvent())
                } catch (e: DidomiNotReadyException) {
                    e.printStackTrace()
                }
            }
            model.updatePurposesLiveData()
            adapter.setAllPurposesState(allPurposesChecked)
            // Redraws just the purpose rows: start at the index of the first PurposeItem and span
            // their count. For [header, toggle, p1, p2, p3] this is start 2, count 3, so the range
            // assumes purpose rows are contiguous. first() throws when the list has no
            // PurposeItem.
            val purposeCount = adapter.purposeList
                .filterIsInstance<PurposeListItems.PurposeItem>()
                .size
            adapter.notifyItemRangeChanged(
                adapter.purposeList.indexOf(
                    adapter.purposeList
                        .filterIsInstance<PurposeListItems.PurposeItem>()
                        .first()
                ),
                purposeCount
            )
        }

        override fun onPurposeStateChanged(item: Purpose, newState: Boolean) {
            // Updates one purpose, redraws only its switch, then syncs the toggle-all row, because
            // one change can alter it.
            if (newState) {
                model.trySetPurposeEnabled(item)
            } else {
                model.trySetPurposeDisabled(item)
            }
            model.updatePurposesLiveData()
            adapter.updateItemSwitch(item)
            refreshAdapterState()
        }

        override fun onPurposeSelected(item: Purpose) {
            // Bottom padding is turned off while the detail screen covers the list. The detail is
            // added over the list in the activity's secondary container, and the back stack entry
            // lets back pop it.
            adapter.showBottomPadding = false
            requireActivity().supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.didomi_enter_from_right,
                    R.anim.didomi_fade_out,
                    R.anim.didomi_fade_in,
                    R.anim.didomi_exit_to_right
                )
                add(R.id.view_secondary_container, PurposeDetailFragment())
                addToBackStack("io.didomi.dialog.DETAIL")
                commit()
            }
        }

        override fun onMainButtonClicked() {
            // The main button asks the host to disagree to all purposes.
            dialogCallbacks?.onPurposesDisagreeToAll()
        }
    }
    private val dataProcessingListener: PurposeActionListener<DataProcessingItem> =
        object : PurposeActionListener<DataProcessingItem> {
            // Toggle events from data-processing rows are ignored; only selection opens a detail.
            override fun onAllPurposesListToggled(allPurposesChecked: Boolean) {}
            override fun onPurposeStateChanged(item: DataProcessingItem, newState: Boolean) {}
            override fun onPurposeSelected(item: DataProcessingItem) {
                // Stores the item's position among the IAB data-processing items. indexOf gives -1
                // when the item is absent.
                model.selectedIabDataProcessingIndex = model.getIabDataProcessingItems().indexOf(item)
                adapter.showBottomPadding = false
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.didomi_enter_from_right,
                        R.anim.didomi_fade_out,
                        R.anim.didomi_fade_in,
                        R.anim.didomi_exit_to_right
                    )
                    add(
                        R.id.view_secondary_container,
                        DataProcessingDetailFragment().apply {
                            arguments = Bundle().apply {
                                // The item travels as a Parcelable under "data_processing". The
                                // same tag names both the fragment and its back stack entry.
                                putParcelable("data_processing", item)
                            }
                        },
                        "io.didomi.dialog.ADDITIONAL_DATA_PROCESSING_DETAIL"
                    )
                    addToBackStack("io.didomi.dialog.ADDITIONAL_DATA_PROCESSING_DETAIL")
                    commit()
                }
            }
            override fun onMainButtonClicked() {
                // Same as the purpose listener's main button: the host is asked to disagree to
                // all.
                dialogCallbacks?.onPurposesDisagreeToAll()
            }
        }

    companion object {
        const val INITIAL_POSITION = 0
    }
}
