/*
 * Runs the app's settings screen, where each row is wired to a preference, an activity, a dialog
 * or a background job. onCreateView inflates the binding and hooks up the scroll listener, and
 * onViewCreated then calls the setup methods to build every row. onResume refreshes the status
 * texts and subscribes to voice and consent updates, and onPause and onDestroy dispose the voice
 * subscription. Slow storage, cache and network work runs through Dispatch.async.bg, and its
 * results come back through Dispatch.async.main before any view is changed. Event handlers named
 * onEventMainThread redraw the login row and the notification switch when the matching events
 * arrive.
 */
package se.synenia.media.reader.screens.settings

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.BundleCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import autodispose2.AutoDispose
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.math.roundToInt
import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.Config
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManager
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManagerImpl
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage
import se.synenia.media.reader.base.R
import se.synenia.media.reader.base.ui.contract.Font
import se.synenia.media.reader.base.ui.contract.FontWeight
import se.synenia.media.reader.consentmanagement.ConsentManagementModule
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.databinding.FragmentSettingsBinding
import se.synenia.media.reader.event.NotificationStatusChangedEvent
import se.synenia.media.reader.event.UserInfoUpdatedEvent
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.model.DisplayMode
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder
import se.synenia.media.reader.screens.settings.automaticdelete.AutomaticDeleteActivity
import se.synenia.media.reader.screens.settings.automaticdownload.AutomaticDownloadsActivity
import se.synenia.media.reader.screens.settings.licenses.LicensesActivity
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.screens.voiceselect.VoiceSelectActivity
import se.synenia.media.reader.thread.Dispatch
import se.synenia.media.reader.ttsmanager.TtsConfig
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.DebugUtil
import se.synenia.media.reader.utils.DeviceUtils
import se.synenia.media.reader.utils.IssueInfoUtil
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.utils.StorageUtils
import se.synenia.media.reader.utils.ViewUtils
import se.synenia.tts.Voice
import unnamed.Logger
import unnamed.SettingsModel

/**
 * onViewCreated casts the host activity to StartPageActivity, so the fragment expects to be
 * attached to that activity or to none.
 */
class SettingsFragment : BaseFragment() {

    /**
     * Assigned in onCreateView and read by every setup and status method, so none of them may run
     * before the view is created.
     */
    lateinit var binding: FragmentSettingsBinding

    /**
     * Set by the owner of this fragment. It receives the scroll host's vertical offset, but only
     * while the fragment is resumed.
     */
    var onContentScrolledListener: StartPageAdapter.OnStarPageFragmentContentScrolled? = null
    /**
     * Kept so that onDestroyView can remove the same listener instance that onCreateView added.
     */
    private var onScrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * The voice-event subscription opened in onResume. It is disposed and set to null in onPause,
     * and again in onDestroy if it is still live.
     */
    private var ttsDisposable: Disposable? = null

    /**
     * Resolved on first access with the fragment's context at that moment and then cached. The
     * fragment must be attached the first time either typeface is read.
     */
    private val latoRegular: Typeface by lazy { Font.LATO.getTypeface(context, FontWeight.REGULAR) }
    private val latoBold: Typeface by lazy { Font.LATO.getTypeface(context, FontWeight.BOLD) }

    /**
     * Created along with the fragment. Only toggleAutomaticDownloadsStatus uses it, to ask whether
     * any titles are set for offline download.
     */
    private val automaticDownloadManager: AutomaticDownloadManager =
        AutomaticDownloadManagerImpl(AutomaticDownloadPreferenceStorage())

    /**
     * Clears Glide's memory cache on the calling thread, then does the slower work on a background
     * thread: it resets the offline flags, deletes the titles on disk and clears Glide's disk
     * cache. Last, it posts a refresh of the size label.
     */
    private fun clearCache() {
        // The context is read once here, and the background block reuses it, so the disk-cache
        // clear still runs if the fragment detaches in the meantime.
        val context = context
        if (context != null) {
            // Glide requires clearMemory to be called on the main thread. Here it runs from the
            // confirmation dialog's click handler, which is on the main thread.
            Glide.get(context).clearMemory()
        }

        Dispatch.async.bg {
            // updateIssueInfosDeleted queues its own background task, and this block carries on
            // without waiting for it.
            updateIssueInfosDeleted()

            StorageUtils.deleteAllTitlesOnDisk()
            if (context != null) {
                // Clearing the disk cache must run off the main thread.
                Glide.get(context).clearDiskCache()
            }

            // setupDownloadState measures storage again on a background thread, so the label shows
            // the size left after the deletion.
            Dispatch.async.main { setupDownloadState() }
        }
    }

    /**
     * A logged-in user is asked to confirm the logout first. Otherwise login goes through the
     * current authority, and nothing happens if there is none.
     */
    private fun loginClicked() {
        if (UserManager.isLoggedIn()) {
            showLogoutAlert()
        } else {
            val authority = AuthorityFactory.getAuthority()
            authority?.login()
        }
    }

    /**
     * Returns false when the fragment has no context or the clipboard service is not a
     * ClipboardManager. The clip label is the error_code string, and the clip text is the support
     * code.
     */
    private fun saveStringToClipboard(data: String): Boolean {
        val context = context ?: return false
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)

        return if (clipboard is ClipboardManager) {
            val clip = ClipData.newPlainText(getString(R.string.error_code), data)
            clipboard.setPrimaryClip(clip)
            true
        } else {
            false
        }
    }

    /**
     * Resolves both resource ids to strings and hands them to the String overload near the end of
     * the class.
     */
    private fun setAlertText(view: View, title: Int, message: Int) {
        val titleText = getString(title)
        val messageText = getString(message)

        setAlertText(view, titleText, messageText)
    }

    /**
     * The row is hidden when the variant clears issues. Otherwise it opens AutomaticDeleteActivity
     * with a slide-in transition, and its on/off text is filled by toggleAutomaticDeleteStatus in
     * onResume.
     */
    private fun setupAutoDeleteButton() {
        val autoDeleteButton = binding.automaticDeleteButton
        autoDeleteButton.text.setText(R.string.settings_automatic_delete)

        if (ApplicationVariantConfiguration.shouldClearIssues) {
            autoDeleteButton.root.visibility = View.GONE
        } else {
            autoDeleteButton.status.setTypeface(latoRegular)
            autoDeleteButton.text.setTypeface(latoRegular)
            autoDeleteButton.root.setOnClickListener {
                val intent = Intent(context, AutomaticDeleteActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * Follows the same pattern as the automatic delete row. Its status text comes from
     * toggleAutomaticDownloadsStatus, which writes the text even when this row is hidden.
     */
    private fun setupAutoDownloadButton() {
        val autoDownloadButton = binding.automaticDownloadButton.root
        val autoDownloadText = binding.automaticDownloadButton.text
        autoDownloadText.setText(R.string.settings_automatic_downloads)

        if (ApplicationVariantConfiguration.shouldClearIssues) {
            autoDownloadButton.visibility = View.GONE
        } else {
            binding.automaticDownloadButton.status.setTypeface(latoRegular)
            autoDownloadText.setTypeface(latoRegular)
            autoDownloadButton.setOnClickListener {
                val intent = Intent(context, AutomaticDownloadsActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * A tap only opens the confirmation dialog. The cache size text next to the button is filled
     * by setupDownloadState.
     */
    private fun setupClearCacheButton() {
        binding.deleteDownloadsText.setTypeface(latoRegular)
        binding.cacheSizeText.setTypeface(latoRegular)
        binding.deleteDownloadsButton.setOnClickListener {
            showClearCacheAlert(it.context)
        }
    }

    /**
     * Visibility is taken from isCmpEnabled at setup time. After that,
     * subscribeForCmpStatusChanges keeps it in step with the consent module.
     */
    private fun setupCmpButton() {
        val cmpButton = binding.cmpSettingsButton
        cmpButton.text.setText(R.string.settings_cmp)
        cmpButton.text.setTypeface(latoRegular)
        cmpButton.status.visibility = View.GONE
        cmpButton.root.setOnClickListener { showCmpSettings() }
        val isCmpEnabled = ConsentManagementModuleHolder.isCmpEnabled()
        cmpButton.root.visibility = if (isCmpEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Measures storage off the main thread and writes the formatted size on the main thread. It
     * runs from onViewCreated, from onResume and after clearCache.
     */
    private fun setupDownloadState() {
        Dispatch.async.bg {
            val sizeText = StorageUtils.getIssuesStorageSizeInFormat()
            Dispatch.async.main {
                binding.cacheSizeText.text = sizeText
            }
        }
    }

    private fun setupErrorCodeButton() {
        binding.copyErrorButton.setTypeface(latoRegular)
        binding.copyErrorButton.setOnClickListener { showSendDeviceInfoAlert() }
    }

    private fun setupHeaderTexts() {
        binding.downloadsText.setTypeface(latoBold)
        binding.downloadsText.setTypeface(latoBold)
    }

    /**
     * This row has no status text or arrow. A tap does nothing unless the host activity is a
     * StartPageActivity.
     */
    private fun setupInstructionsButton() {
        val button = binding.showInstructionsButton
        button.text.setTypeface(latoRegular)
        button.text.setText(R.string.settings_show_instructions)
        button.status.visibility = View.GONE
        button.arrow.visibility = View.GONE
        button.root.setOnClickListener {
            val activity = activity as? StartPageActivity

            activity?.showInstructionsFragment()
        }
    }

    private fun setupLicensesButton() {
        val button = binding.licencesButton
        button.text.setText(R.string.settings_licences)
        button.text.setTypeface(latoRegular)
        button.status.visibility = View.GONE
        button.root.setOnClickListener {
            val intent = Intent(context, LicensesActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Shows the row only when the host is a StartPageActivity whose app config has login enabled.
     * For example, a null activity makes storeHasLogIn false, and the row is set to GONE.
     */
    private fun setupLoginButton(activity: StartPageActivity?) {
        val storeHasLogIn = activity != null && activity.persistentData.appConfig.appHasLogin

        if (activity == null || !storeHasLogIn) {
            binding.loginButton.visibility = View.GONE
        } else {
            binding.loginText.setTypeface(latoRegular)
            binding.userNameText.setTypeface(latoRegular)
            binding.loginButton.setOnClickListener { loginClicked() }
        }
    }

    /**
     * Looks up both labels by id inside the login row. When logged in, the row shows a red logout
     * label and the stored first name. Otherwise it shows the login label in the default tab text
     * color and an empty name.
     */
    private fun setupLoginState() {
        val loginText = binding.loginButton.findViewById<TextView>(se.synenia.media.reader.R.id.login_text)
        val userNameText = binding.loginButton.findViewById<TextView>(se.synenia.media.reader.R.id.user_name_text)

        if (UserManager.isLoggedIn()) {
            loginText.text = getString(R.string.action_logout)
            val user = Preferences.getUser()
            userNameText.text = user.firstname
            loginText.setTextColor(
                ContextCompat.getColor(loginText.context, se.synenia.media.reader.R.color.delete_red)
            )
        } else {
            loginText.text = getString(R.string.action_login)
            userNameText.text = ""
            loginText.setTextColor(ContextCompat.getColor(loginText.context, android.R.color.tab_indicator_text))
        }
    }

    /**
     * Styles the switch so that the checked thumb takes the accent color and the unchecked thumb
     * is white. The checked track uses the accent at 85% of its alpha, and the unchecked track is
     * a fixed grey.
     */
    private fun setupNotificationSwitch() {
        binding.notificationSwitch.setTypeface(latoRegular)

        // The accent color always comes from the NORMAL display mode, whatever mode is active.
        val color =
            DisplayMode.NORMAL.getColor(DisplayMode.ColorType.accentColor, binding.root.context)

        // A ColorStateList uses the first entry whose states match. The empty state array matches
        // every state, so it must come last as the fallback.
        DrawableCompat.setTintList(
            binding.notificationSwitch.thumbDrawable,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(color, Color.WHITE)
            )
        )

        DrawableCompat.setTintList(
            binding.notificationSwitch.trackDrawable,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(adjustAlpha(color, 0.85f), Color.rgb(176, 175, 175))
            )
        )

        // Sets the starting checked state through the helper, which detaches the listener first,
        // so showing the screen does not register or unregister push messages.
        val notificationsActivated = Preferences.notificationsActivated()
        setNotificationSwitchChecked(notificationsActivated)
    }

    private fun setupPolicyButton() {
        val button = binding.policyButton
        button.text.setText(R.string.settings_policy)
        button.text.setTypeface(latoRegular)
        button.status.visibility = View.GONE
        button.root.setOnClickListener { showPrivacyPolicy() }
    }

    /**
     * Sends the user to the app's store listing, built from the host activity's package name.
     */
    private fun setupRateAppButton() {
        val button = binding.rateAppButton
        button.text.setTypeface(latoRegular)
        button.text.setText(R.string.settings_rate_app)
        button.status.visibility = View.GONE
        button.root.setOnClickListener { _ ->
            val packageName =
                if (activity == null) "" else activity!!.packageName

            // The market: URI needs an installed store app to handle it. If none does, the
            // ActivityNotFoundException falls through to the web listing URL.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
    }

    /**
     * The button is hidden unless stored products exist. A click checks products again and asks
     * the activity for purchases: an empty result shows a snackbar, and any other result refreshes
     * purchases.
     */
    private fun setupRestorePurchasesButton(activity: StartPageActivity?) {
        val button = binding.restorePurchasesButton
        if (Preferences.hasProducts()) {
            button.setTypeface(latoRegular)
            button.setOnClickListener {
                if (activity != null && Preferences.hasProducts()) {
                    activity.queryPurchases { subscriptions ->
                        if (subscriptions.isEmpty()) {
                            SnackBarHelper.showSnackBar(getString(R.string.snackbar_no_subscriptions))
                        } else {
                            activity.refreshPurchases()
                        }
                    }
                }
            }
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * The voice row opens VoiceSelectActivity. The whole text-to-speech block is shown only when
     * TtsConfig enables the voice selection page, and the row's status text comes from
     * updateTtsVoice.
     */
    private fun setupTts() {
        val ttsHolderView = binding.holderTts
        val voiceButton = binding.voiceButton
        voiceButton.text.setText(R.string.tts_voice)
        voiceButton.root.setOnClickListener {
            val intent = Intent(context, VoiceSelectActivity::class.java)
            startActivity(intent)
        }

        if (TtsConfig.isVoiceSelectPageEnabled()) {
            ttsHolderView.visibility = View.VISIBLE
        } else {
            ttsHolderView.visibility = View.GONE
        }
    }

    /**
     * Fills the version format string with the flavor's version name and version code, in that
     * order. Tapping the label opens the debug settings through DebugUtil.
     */
    private fun setupVersionLabel() {
        val versionLabel = binding.versionText
        versionLabel.setTypeface(latoRegular)

        var versionString = getString(R.string.version)
        versionString = String.format(
            versionString,
            FlavorConfigHolder.getFlavorConfig().versionName,
            FlavorConfigHolder.getFlavorConfig().versionCode
        )

        versionLabel.text = versionString

        versionLabel.setOnClickListener {
            val context = context

            if (context != null) {
                val debugUtil = DebugUtil()
                debugUtil.openDebugSettings(context)
            }
        }
    }

    /**
     * Asks before deleting downloads. OK runs clearCache and then dismisses the dialog, and Cancel
     * only dismisses it. OK also gets a specific content description for accessibility.
     */
    private fun showClearCacheAlert(context: Context) {
        val view = layoutInflater.inflate(se.synenia.media.reader.R.layout.dialog_error, null)

        setAlertText(view, R.string.settings_delete_downloads, R.string.delete_cache_instructions)

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        // show() builds the dialog, displays it and returns it. The click listeners are set on the
        // inflated view afterwards, so they can reference the returned dialog.
        val alert = builder.show()

        view.findViewById<View>(se.synenia.media.reader.R.id.cancel_button).setOnClickListener { alert.dismiss() }

        val okButton = view.findViewById<View>(se.synenia.media.reader.R.id.ok_button)
        okButton.setOnClickListener {
            clearCache()
            alert.dismiss()
        }
        okButton.contentDescription = getString(R.string.ok_delete_downloads)
    }

    /**
     * Any exception from the consent dialog is logged and not passed on, so a failing consent
     * module leaves the settings screen open.
     */
    private fun showCmpSettings() {
        try {
            val activity = activity
            if (activity != null) {
                ConsentManagementModuleHolder.displayCmpSettingsDialog(activity)
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /**
     * Shows the support code as the title in small 10sp text with an empty message. The code is
     * copied to the clipboard as soon as the dialog opens, and the confirmation snackbar appears
     * on OK only if that copy worked.
     */
    private fun showErrorCodeAlert(sentDeviceInfoSupportCode: String) {
        val context = context ?: return

        val view = layoutInflater.inflate(se.synenia.media.reader.R.layout.dialog_alert, null)
        setAlertText(view, sentDeviceInfoSupportCode, "")

        val titleLabel = view.findViewById<TextView>(se.synenia.media.reader.R.id.title_label)
        // spToPx already returns pixels, so the size is set in PX units to avoid a second scaling.
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.spToPx(10.0).toFloat())

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alert = builder.show()
        val copySuccess = saveStringToClipboard(sentDeviceInfoSupportCode)

        val okButton = view.findViewById<View>(se.synenia.media.reader.R.id.ok_button)
        okButton.setOnClickListener {
            alert.dismiss()
            if (copySuccess) {
                SnackBarHelper.showSnackBar(getString(R.string.error_code_saved))
            }
        }
    }

    /**
     * A yes/no confirmation in which Yes calls logout on the current authority. The login row
     * itself is redrawn by setupLoginState when token or user info events arrive.
     */
    private fun showLogoutAlert() {
        val context = context
            ?: return

        val view = layoutInflater.inflate(se.synenia.media.reader.R.layout.dialog_error, null)
        setAlertText(view, R.string.action_logout, R.string.dialog_logout)

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alert = builder.show()

        val cancelButton = view.findViewById<Button>(se.synenia.media.reader.R.id.cancel_button)
        cancelButton.text = getText(R.string.button_no)
        cancelButton.setOnClickListener { alert.dismiss() }

        val okButton = view.findViewById<Button>(se.synenia.media.reader.R.id.ok_button)
        okButton.text = getText(R.string.button_yes)
        okButton.setOnClickListener {
            AuthorityFactory.getAuthority()?.logout()
            alert.dismiss()
        }
    }

    /**
     * Builds a Custom Tabs intent by hand, with toolbar color, URL bar hiding, exit animation,
     * session marker, instant apps and share state. It opens the policy in a browser that supports
     * Custom Tabs, or falls back to a plain view intent. Any exception is logged.
     */
    private fun showPrivacyPolicy() {
        try {
            val context = context ?: return

            val intent = Intent(Intent.ACTION_VIEW)
            val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(Preferences.getTopbarColor() or 0xff000000.toInt())
                .build()
            intent.putExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, true)

            // The enter animation is the start bundle of the launch below. The reversed pair is
            // sent in the exit-animation extra, for when the tab is closed.
            val animationBundle = ActivityOptionsCompat
                .makeCustomAnimation(context, R.anim.slide_in_right, R.anim.slide_out_left)
                .toBundle()
            intent.putExtra(
                CustomTabsIntent.EXTRA_EXIT_ANIMATION_BUNDLE,
                ActivityOptionsCompat
                    .makeCustomAnimation(context, R.anim.slide_in_left, R.anim.slide_out_right)
                    .toBundle()
            )

            // Custom Tabs recognizes its intents by the EXTRA_SESSION key. Putting the key with a
            // null binder marks this intent as a Custom Tab with no session.
            if (!intent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
                val sessionExtras = Bundle()
                BundleCompat.putBinder(
                    sessionExtras,
                    CustomTabsIntent.EXTRA_SESSION,
                    null
                )
                intent.putExtras(sessionExtras)
            }

            // Attempts to launch the intent using Instant Apps.
            intent.putExtra(
                CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS,
                true
            )

            // The color was set just above, so it is present. The null check keeps the color
            // bundle empty otherwise.
            val toolbarColor = colorSchemeParams.toolbarColor
            val colorExtras = Bundle()
            if (toolbarColor != null) {
                colorExtras.putInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, toolbarColor)
            }
            intent.putExtras(colorExtras)
            intent.putExtra(CustomTabsIntent.EXTRA_SHARE_STATE, CustomTabsIntent.SHARE_STATE_DEFAULT)

            // supportingPackage is null when DeviceUtils finds no package that supports Custom
            // Tabs, and that case takes the fallback branch.
            val browserPackage = DeviceUtils.getCustomTabsSupport(
                context
            ).supportingPackage

            if (browserPackage != null) {
                intent.setPackage(browserPackage)
                intent.data = Uri.parse(Config.privacyPolicyUrl)
                // The enter-animation bundle is passed as launch options, so the slide-in plays
                // when the tab opens.
                ContextCompat.startActivity(
                    context,
                    intent,
                    animationBundle
                )
            } else {
                // The system picks the handler here, without the tab extras or animations. A
                // failure here is caught by the outer catch and logged.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(Config.privacyPolicyUrl)
                    )
                )
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /**
     * Confirms first. On OK, a background task collects device and app details and requests a
     * support code from the repository. A success shows the code dialog on the main thread, and a
     * failure logs the error and shows a snackbar.
     */
    private fun showSendDeviceInfoAlert() {
        val context = context
            ?: return

        val view = layoutInflater.inflate(se.synenia.media.reader.R.layout.dialog_error, null)
        setAlertText(view, R.string.settings_copy_error, R.string.error_code_instructions)

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alert = builder.show()

        view.findViewById<View>(se.synenia.media.reader.R.id.cancel_button).setOnClickListener { alert.dismiss() }

        val okButton = view.findViewById<View>(se.synenia.media.reader.R.id.ok_button)
        okButton.setOnClickListener {
            Dispatch.async.bg {
                try {
                    alert.dismiss()

                    // These keys and values form the request body for requestSupportCode. The
                    // values mix strings, the version code and a list of browser support objects.
                    val deviceInfo = hashMapOf<String, Any>()
                    deviceInfo["device_os"] = "Android"
                    deviceInfo["device_model"] = Build.MODEL
                    deviceInfo["device_manufacturer"] = Build.MANUFACTURER
                    deviceInfo["app_name"] = FlavorConfigHolder.getFlavorConfig().appName
                    deviceInfo["app_variant"] = FlavorConfigHolder.getFlavorConfig().appVariant
                    deviceInfo["system_version"] = Build.VERSION.RELEASE
                    deviceInfo["app_version"] = FlavorConfigHolder.getFlavorConfig().versionName
                    deviceInfo["version_code"] = FlavorConfigHolder.getFlavorConfig().versionCode
                    deviceInfo["user_id"] =
                        SyneniaReaderApplication.getDeviceUuidString()

                    // Pick out all installed browsers.
                    deviceInfo["browser_support"] =
                        DeviceUtils.resolveBrowserPackages(context).map {
                            it.toSupportObj()
                        }

                    val deviceInfoSupportCodeResult =
                        RepositoryFactory.obtainRepo().requestSupportCode(deviceInfo)

                    if (deviceInfoSupportCodeResult.indicatesSuccess()) {
                        Dispatch.async.main {
                            showErrorCodeAlert(
                                deviceInfoSupportCodeResult.data?.code ?: ""
                            )
                        }
                    } else {
                        // A failed result and a thrown exception are handled the same way: logged
                        // with the same message, with a generic error snackbar. The text comes from
                        // the dialog's context, which stays when the fragment has left meanwhile.
                        Logger.e(
                            deviceInfoSupportCodeResult.error,
                            "Failed to fetch support code"
                        )
                        SnackBarHelper.showSnackBar(alert.context.getString(R.string.an_error_occurred))
                    }
                } catch (e: Exception) {
                    Logger.e(e, "Failed to fetch support code")
                    SnackBarHelper.showSnackBar(alert.context.getString(R.string.an_error_occurred))
                }
            }
        }
    }

    private fun subscribeForCmpStatusChanges() {
        // Events arrive on the main thread and are disposed through the fragment's AutoDispose
        // scope. Each event reads isCmpEnabled again instead of the status it carries, and the
        // view is changed only when its visibility actually differs.
        ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(scope))
            .subscribe { status: ConsentManagementModule.CmpModuleStatus ->
                val visibility =
                    if (ConsentManagementModuleHolder.isCmpEnabled()) View.VISIBLE else View.GONE
                if (binding.cmpSettingsButton.root.visibility != visibility) {
                    binding.cmpSettingsButton.root.visibility = visibility
                }
            }
    }

    /**
     * A stored value of -1 days means off, and any other value means on; for example, 7 shows
     * "on". Nothing is written when the variant clears issues, because the row is hidden then.
     */
    private fun toggleAutomaticDeleteStatus() {
        if (!ApplicationVariantConfiguration.shouldClearIssues) {
            if (Preferences.getAutoDeleteDays() == -1) {
                binding.automaticDeleteButton.status.text =
                    getString(R.string.status_off)
            } else {
                binding.automaticDeleteButton.status.text =
                    getString(R.string.status_on)
            }
        }
    }

    /**
     * Posted to the main thread so event handlers can call it from any thread. No offline titles
     * means "off", and one or more means "on".
     */
    private fun toggleAutomaticDownloadsStatus() {
        Dispatch.async.main {
            if (automaticDownloadManager.getOfflineTitles().isEmpty()) {
                binding.automaticDownloadButton.status.text =
                    getString(R.string.status_off)
            } else {
                binding.automaticDownloadButton.status.text =
                    getString(R.string.status_on)
            }
        }
    }

    /**
     * For every cached title, resets each offline issue's offline, media, text and date fields
     * through a committed writer. Then it asks the issue manager to resync downloaded issues.
     */
    private fun updateIssueInfosDeleted() {
        Dispatch.async.bg {
            val titles = TitleCache.getTitles()
            val titleIds = titles.keys

            for (id in titleIds) {
                val issueInfos = IssueInfoCache.getIssueListCopy(id)

                for (issueInfo in issueInfos) {
                    if (issueInfo.isAvailableOffline) {
                        IssueInfoUtil.getWriter(issueInfo)
                            .setAvailableOffline(false)
                            .setMediaDownloaded(false)
                            .setTextDownloaded(false)
                            .setDownloadedDate(null)
                            .commit()
                    }
                }
            }

            PrenlyIssueManager.getInstance().syncDownloadedIssues()
        }
    }

    /**
     * A null voice shows the default voice button label instead of a name.
     */
    private fun updateTtsVoice(voice: Voice?) {
        if (voice != null) {
            binding.voiceButton.status.text = voice.name
        } else {
            binding.voiceButton.status.setText(R.string.tts_voice_button)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentSettingsBinding.inflate(LayoutInflater.from(context))

        // Forwards the scroll host's offset only while a listener is set and the fragment is
        // resumed, so scrolls while paused are not reported.
        onScrollListener = ViewTreeObserver.OnScrollChangedListener {
            val scrollY = binding.settingItemsScrollHost.scrollY
            if (onContentScrolledListener != null && isResumed) {
                onContentScrolledListener!!.onScrolled(scrollY)
            }
        }
        binding.settingItemsScrollHost.viewTreeObserver
            .addOnScrollChangedListener(onScrollListener!!)

        return binding.root

    }

    /**
     * Disposes any voice subscription still open, the same way onPause does. Setting it to null
     * makes a second call do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()

        val disposable = ttsDisposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
            ttsDisposable = null
        }
    }

    /**
     * Removes the listener from the same scroll host's observer. The binding still points at the
     * old view at this stage.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        onScrollListener?.let {
            binding.settingItemsScrollHost
                .viewTreeObserver
                .removeOnScrollChangedListener(it)
        }
    }

    /**
     * Called with a UserTokenUpdatedEvent. The event's contents are not read, and the login row is
     * redrawn on the main thread.
     */
    fun onEventMainThread(event: UserTokenUpdatedEvent?) {
        Dispatch.async.main { setupLoginState() }
    }

    override fun onPause() {
        super.onPause()

        val disposable = ttsDisposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
            ttsDisposable = null
        }
    }

    /**
     * The voice subscription is managed by hand through ttsDisposable instead of AutoDispose, so
     * the lint check is suppressed here.
     */
    @SuppressLint("AutoDispose")
    override fun onResume() {
        super.onResume()

        // Each resume refreshes the cache size, the two automatic status texts and the voice
        // label. It then re-subscribes to consent status changes.
        setupDownloadState()

        toggleAutomaticDownloadsStatus()
        toggleAutomaticDeleteStatus()

        // A fresh subscription is made on each resume. onPause disposes the previous one before
        // the next resume.
        ttsDisposable = SettingsModel.getInstance().voiceEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { voiceEvent -> updateTtsVoice(voiceEvent.voice) }

        subscribeForCmpStatusChanges()
    }

    /**
     * Sets the top bar color and then builds each row. The host activity is passed to the login
     * and purchase rows, which hide themselves without it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.settingsTopBar.setBackgroundColor(Preferences.getTopbarColor())
        val activity = getActivity() as StartPageActivity?
        setupLoginButton(activity)
        setupLoginState()
        setupHeaderTexts()
        setupRestorePurchasesButton(activity)
        setupNotificationSwitch()

        setupTts()
        setupAutoDownloadButton()
        setupAutoDeleteButton()
        setupClearCacheButton()

        // setupDownloadState also runs in onResume, so the size is measured twice the first time
        // the screen is shown.
        setupDownloadState()

        setupInstructionsButton()
        setupRateAppButton()
        setupPolicyButton()
        setupCmpButton()
        setupLicensesButton()
        setupErrorCodeButton()
        setupVersionLabel()
    }

    /**
     * Applies the bold typeface to the title and the regular typeface to the message in any dialog
     * layout that has title_label and message_label.
     */
    private fun setAlertText(view: View, title: String, message: String) {
        val titleLabel = view.findViewById<TextView>(se.synenia.media.reader.R.id.title_label)
        val messageLabel = view.findViewById<TextView>(se.synenia.media.reader.R.id.message_label)

        titleLabel.setTypeface(latoBold)
        titleLabel.text = title

        messageLabel.setTypeface(latoRegular)
        messageLabel.text = message
    }

    /**
     * Called with a UserInfoUpdatedEvent. Like the token handler, it only redraws the login row on
     * the main thread.
     */
    fun onEventMainThread(event: UserInfoUpdatedEvent?) {
        Dispatch.async.main { setupLoginState() }
    }

    /**
     * A silent event only refreshes the automatic download status text. Any other event sets the
     * switch to the event's activated state.
     */
    fun onEventMainThread(event: NotificationStatusChangedEvent) {
        if (event.isSilent) {
            toggleAutomaticDownloadsStatus()
        } else {
            setNotificationSwitchChecked(event.isActivated)
        }
    }

    /**
     * The listener is removed before isChecked is set and attached again afterwards, so a
     * programmatic change does not register or unregister push messages. For example, an event
     * with isActivated true checks the switch without calling registerForPushMessages.
     */
    private fun setNotificationSwitchChecked(checked: Boolean) {
        Dispatch.async.main {
            binding.notificationSwitch.setOnCheckedChangeListener(null)
            binding.notificationSwitch.isChecked = checked

            binding.notificationSwitch.setOnCheckedChangeListener { _, isChecked: Boolean ->
                if (isChecked) {
                    PushDispatcherInstanceHolder.pushMessagesDispatcher(RepositoryFactory.obtainRepo())
                        .registerForPushMessages()
                } else {
                    PushDispatcherInstanceHolder.pushMessagesDispatcher(RepositoryFactory.obtainRepo())
                        .unRegisterForPushMessages()
                }
            }
        }
    }

    companion object {
        /**
         * Scales only the alpha channel and keeps the RGB values. For example, an alpha of 255
         * with a factor of 0.85 gives 216.75, which rounds to 217.
         */
        private fun adjustAlpha(color: Int, factor: Float): Int {
            val alpha = (Color.alpha(color) * factor).roundToInt()
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)

            return Color.argb(alpha, red, green, blue)
        }
    }
}
