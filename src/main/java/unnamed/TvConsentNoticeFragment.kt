/*
 * Shows the consent notice as a TV dialog that back and outside touches cannot close; its buttons
 * record a choice in the ConsentNoticeViewModel and then close it. onCreateView fills the layout
 * from the model: logo, button labels, and the notice text with anchor tags stripped.
 * onViewCreated then observes the model's popup and logo live data for the view's lifetime, and
 * onDestroyView removes those observers. Between onResume and onPause, a subscription to the
 * uiProvider's enabled flow closes the dialog when the flow reports false. Every close path runs
 * through the overridden dismiss, which tells a TvActivity host and flags the notice state as
 * dismissed.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import io.didomi.sdk.Didomi
import javax.inject.Inject
import kotlinx.coroutines.launch

internal class TvConsentNoticeFragment : DidomiBaseFragment() {
    /**
     * Assigned by hand in onAttach from the Didomi component, so it is set before any view
     * callback reads it.
     */
    @Inject
    lateinit var model: ConsentNoticeViewModel

    @Inject
    lateinit var uiProvider: UiProvider

    private var logoView: ImageView? = null
    /**
     * Holds the enabled-flow subscription from onResume. It is null until the first resume.
     */
    private var job: CancellableSubscription? = null

    /**
     * Records full consent with the AGREE method, then closes the notice.
     */
    private val agreeClickListener = View.OnClickListener {
        model.saveConsent(ConsentStatus.ENABLE, ConsentStatusMethod.AGREE)
        dismiss()
    }

    /**
     * Records refusal with the DISAGREE method, then closes the notice.
     */
    private val disagreeClickListener = View.OnClickListener {
        model.saveConsent(ConsentStatus.DISABLE, ConsentStatusMethod.DISAGREE)
        dismiss()
    }

    /**
     * Acts only when the host activity implements PopupCallbacksInterface; otherwise the click
     * does nothing. The host is told first, then the notice closes, then consent is saved as
     * UNKNOWN/OTHER, so no choice is recorded.
     */
    private val learnMoreClickListener = View.OnClickListener {
        val activity = this.activity
        if (activity is PopupCallbacksInterface) {
            activity.onNoticeLearnMoreClicked()
            dismiss()
            model.saveConsent(ConsentStatus.UNKNOWN, ConsentStatusMethod.OTHER)
        }
    }

    /**
     * Same order as the learn-more listener, but the host opens the privacy notice.
     */
    private val privacyClickListener = View.OnClickListener {
        val activity = this.activity
        if (activity is PopupCallbacksInterface) {
            activity.onNoticeOpenPrivacyNotice()
            dismiss()
            model.saveConsent(ConsentStatus.UNKNOWN, ConsentStatusMethod.OTHER)
        }
    }

    /**
     * Same order as the learn-more listener, but the host opens the partners list.
     */
    private val partnersClickListener = View.OnClickListener {
        val activity = this.activity
        if (activity is PopupCallbacksInterface) {
            activity.onNoticeOpenPartners()
            dismiss()
            model.saveConsent(ConsentStatus.UNKNOWN, ConsentStatusMethod.OTHER)
        }
    }

    /**
     * The as? cast skips the host callback when the activity is not a TvActivity. The dismissed
     * flag is set before super.dismiss in every case.
     */
    override fun dismiss() {
        (activity as? TvActivity)?.onPopupDismissed()
        model.noticeState.isDismissed = true
        super.dismiss()
    }

    /**
     * Both dependencies are pulled from the Didomi component before super.onAttach runs.
     */
    override fun onAttach(context: Context) {
        val component: DidomiComponent = Didomi.getInstance().getComponent() as DidomiComponent
        model = component.consentNoticeModel()
        uiProvider = component.uiProviderProvider.get()
        super.onAttach(context)
    }

    /**
     * A non-cancelable dialog leaves the buttons, dismiss, or a false enabled flag as the only
     * ways to close it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.Didomi_Theme_TVDialog).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // A transparent, zero-inset background drops the default window frame, so only the
            // layout's own visuals show.
            window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.didomi_fragment_tv_consent_notice, container, false)

        logoView = view.findViewById(R.id.app_logo)
        // A blank URL falls back to the SDK's logo resource, which is used only when its id is
        // positive; otherwise the logo is downloaded from the URL.
        val logoUrl = model.configurationRepository.configuration.app.logoUrl
        if (logoUrl.isBlank()) {
            val logoResourceId = model.didomi.logoResourceId
            if (logoResourceId > 0) {
                model.logoObservable.value = logoResourceId
            }
        } else {
            // Runs in the model's scope, so the download is not tied to this view's lifecycle.
            model.viewModelScope.launch {
                model.downloadLogo(logoUrl)
            }
        }

        // The select button gets initial focus. isFocusedByDefault exists only from API 26, and
        // the posted requestFocus covers every level once layout has run.
        view.findViewById<Button?>(R.id.button_select)?.let { button ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                button.isFocusedByDefault = true
            }
            button.post { button.requestFocus() }
            button.setPaddingRelativeRes(
                R.dimen.didomi_tv_button_padding,
                0,
                R.dimen.didomi_tv_button_padding,
                0
            )
            // Swaps the text style on each focus change, then sets the horizontal padding back to
            // the same dimension used initially.
            button.setOnFocusChangeListener { _, hasFocus ->
                button.apply {
                    setTextAppearance(if (hasFocus) R.style.Didomi_TextButton_Focused else R.style.Didomi_TextButton)
                    setPaddingRelative(
                        resources.getDimensionPixelSize(R.dimen.didomi_tv_button_padding),
                        0,
                        resources.getDimensionPixelSize(R.dimen.didomi_tv_button_padding),
                        0
                    )
                }
            }
            button.text = model.noticeLanguagesHelper.getTranslation("select_colon")
        }

        view.findViewById<Button?>(R.id.button_disagree)?.let { button ->
            if (model.disagreeButtonStyle != AppConfiguration.Notice.DenyOptions.ButtonStyle.NONE) {
                button.setOnClickListener(disagreeClickListener)
                val padding = button.resources.getDimensionPixelSize(R.dimen.didomi_tv_button_padding)
                button.setPaddingRelative(padding, 0, padding, 0)
                button.text = model.getDisagreeText(false)
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }
        }

        view.findViewById<Button?>(R.id.button_agree)?.let { button ->
            button.setPaddingRelativeRes(
                R.dimen.didomi_tv_button_padding,
                0,
                R.dimen.didomi_tv_button_padding,
                0
            )
            button.setOnClickListener(agreeClickListener)
            button.text = model.getAgreeText()
        }

        view.findViewById<Button?>(R.id.button_learn_more)?.let { button ->
            button.setPaddingRelativeRes(
                R.dimen.didomi_tv_button_padding,
                0,
                R.dimen.didomi_tv_button_padding,
                0
            )
            button.setOnClickListener(learnMoreClickListener)
            button.text = model.getMoreText(false)
        }

        view.findViewById<TextView?>(R.id.text_view_content)?.let { textView ->
            val height = textView.resources.displayMetrics.heightPixels
            textView.maxHeight =
                height - (300 * textView.resources.displayMetrics.scaledDensity).toInt()

            // The text is trimmed and turned into a plain string. The regex removes opening and
            // closing a tags but keeps their inner text, so "<a href='x'>terms</a>" becomes
            // "terms".
            val noticeTextWithoutLinks = model.noticeText
                .getSpannedText()
                .trim()
                .toString()
                .replace("</?a[^>]*>".toRegex(), "") // This will remove all links
            textView.text = noticeTextWithoutLinks
            // Uniform autosizing shrinks the text in 1 sp steps, from 14 sp down to 3 sp, to fit
            // the capped height.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 3, 14, 1, TypedValue.COMPLEX_UNIT_SP)
        }

        view.findViewById<Button?>(R.id.button_privacy)?.let { button ->
            button.setPaddingRelativeRes(
                R.dimen.didomi_tv_button_padding,
                0,
                R.dimen.didomi_tv_button_padding,
                0
            )
            button.setOnClickListener(privacyClickListener)
            // Uses the privacy policy label from the app configuration, passing
            // "our_privacy_policy" as the translation key.
            button.text = model.languagesHelper.getCustomTranslation(
                model.configuration.app.privacyPolicyLabel,
                "our_privacy_policy"
            )
        }

        view.findViewById<Button?>(R.id.button_partners)?.let { button ->
            button.setPaddingRelativeRes(
                R.dimen.didomi_tv_button_padding,
                0,
                R.dimen.didomi_tv_button_padding,
                0
            )
            button.setOnClickListener(partnersClickListener)
            // Uses the partners label from the notice content configuration, passing
            // "our_partners_title" as the translation key.
            button.text = model.noticeLanguagesHelper.getCustomTranslation(
                model.configurationRepository.configuration.notice.content.partnersButtonLabel,
                "our_partners_title"
            )
        }

        return view
    }

    override fun onDestroyView() {
        // Removes the two observers added in onViewCreated. logoView is then cleared so the
        // fragment holds no destroyed view.
        model.popupUpdatedLiveData.removeObservers(viewLifecycleOwner)
        model.logoObservable.removeObservers(viewLifecycleOwner)
        logoView = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Ends the subscription made in onResume, so a false enabled value cannot close the dialog
        // while it is paused.
        job?.cancel(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resubscribes on every resume and replaces the job cancelled in onPause.
        job = collectOnLifecycle(this, uiProvider.getEnabled()) { enabled: Boolean ->
            if (!enabled) {
                dismiss()
            }
        } as CancellableSubscription
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.apply {
            // data observer
            popupUpdatedLiveData.observe(viewLifecycleOwner, Observer {
                // Closes this dialog whenever the model reports the popup as dismissed, even when
                // another screen caused it.
                if (it.isDismissed) {
                    dismiss()
                }
            })

            // logo observer
            logoObservable.observe(viewLifecycleOwner, Observer {
                // logoView is null-checked because it is cleared in onDestroyView.
                logoView?.setImageResource(it)
            })
        }
    }
}
