/*
 * Hosts the start page inside StartPageActivity and connects the activity, a shared view model and
 * the StartPageView that forms the layout root. When the view is created, it either fills the
 * StartPageView with the activity's start page data or, when offline, shows the connection error
 * holder. View-model streams subscribed in onStart and onResume, each bound to the fragment's
 * scope, call the fragment's update, media and thumbnail methods. The onEventMainThread handlers
 * react to bus events. The activity reference set in onAttach must exist before onCreate, and the
 * views looked up in onViewCreated must exist before onResume.
 */
package se.synenia.media.reader.screens.startpage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.jakewharton.rxbinding4.view.RxView;

import java.util.concurrent.TimeUnit;

import autodispose2.AutoDispose;
import kotlin.Unit;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.StartPageData;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.base.R;
import se.synenia.media.reader.databinding.DialogConnectionErrorBinding;
import se.synenia.media.reader.databinding.FragmentStartPageBinding;
import se.synenia.media.reader.event.StartPageAskRemoveIssueEvent;
import se.synenia.media.reader.event.net.NoInternetCause;
import se.synenia.media.reader.event.net.NoInternetConnectionEvent;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.issuemanager.IssueManager;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.job.DeleteOldStartPagesJob;
import se.synenia.media.reader.screens.ConnectionErrorViewUtil;
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter;
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.PrenlyDialogBuilder;
import se.synenia.media.reader.widget.startpage.HideSwipeToRefreshEvent;
import se.synenia.media.reader.widget.startpage.StartPageView;
import se.synenia.media.reader.widget.startpage.UpdateBannerImageEvent;

import unnamed.Logger;

public class StartPageFragment extends BaseFragment {

    private StartPageActivity activity;
    public FragmentStartPageBinding binding;
    private static final String TAG = StartPageFragment.class.getSimpleName();
    private StartPageView startPageView = null;
    /**
     * Kept from onCreate so that tryToInitialize can pass it to startPageView.init, including on
     * later calls through updateStartPage.
     */
    private Bundle savedInstanceState = null;
    /**
     * Time of the last config fetch trigger; for example, created at t and resumed at t+31 minutes
     * triggers a fetch and resets this to the resume time.
     */
    private long lastTimeUpdated = System.currentTimeMillis();
    private StartPageViewModel viewModel;
    private View userTitlePickerButton;
    private View buttonStartMargin;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    private StartPageAdapter.OnStarPageFragmentContentScrolled onStarPageFragmentContentScrolled;
    /**
     * Used only by deleteIssueAndDismiss to remove a downloaded issue.
     */
    private final IssueManager issueManager = PrenlyIssueManager.getInstance();


    /**
     * Lets call() run an action against the activity without a null check at each call site.
     */
    public interface ActivityVoidCallback {
        void run(StartPageActivity activity);
    }


    /**
     * A null safe wrapper for a void function on the Activity.
     *
     * @param callback The function to execute.
     */
    private void call(ActivityVoidCallback callback) {
        if (activity != null) {
            callback.run(activity);
        }
    }


    public static StartPageFragment newInstance() {
        return new StartPageFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, activity stays null, so onCreate skips creating the view model and
        // every call() does nothing.
        if (context instanceof StartPageActivity) {
            this.activity = (StartPageActivity) context;
        } else {
            Logger.INSTANCE.d("Start page fragment must attach to StartPageActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        lastTimeUpdated = System.currentTimeMillis();

        if (activity == null) return;

        // The owner is the activity, so every fragment of that activity that asks for
        // StartPageViewModel gets the same instance.
        viewModel = (new ViewModelProvider(activity)).get(StartPageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentStartPageBinding.inflate(inflater, container, false);
        // The binding's root is the StartPageView itself, so startPageView and the returned view
        // are the same object.
        startPageView = binding.getRoot();
        // Stored in a field so that onDestroyView can remove this same listener instance from the
        // observer.
        onScrollChangedListener = () -> {
            notifyContentScrolled();
        };
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);

        // Runs after binding and startPageView are set, because tryToInitialize reads both.
        tryToInitialize();

        return startPageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startPageView.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (onScrollChangedListener != null) {
            binding.scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        startPageView.onDetach();
        // After this, call() skips its callbacks, and tryToInitialize does not initialize the
        // view.
        activity = null;
    }

    public void onEventMainThread(HideSwipeToRefreshEvent event) {
        if (this.startPageView != null) {
            this.startPageView.viewRefreshed();
        }
    }

    @Override
    public void onResume() {

        viewModel.startPageScreenResumed();

        // Zero entries means nothing is shown, for example after a NoInternetConnectionEvent
        // cleared them; the error holder is hidden, the refresh indicator is shown and a config
        // fetch is forced.
        if (startPageView != null && startPageView.getEntries().size() == 0) {
            hideConnectionErrorView();
            startPageView.showRefresh();
            call(activity -> activity.setStartPageUpdated(false));
            call(StartPageFragment::fetchAppConfigNow);
        }

        // Periodic refresh: at most one fetch per 30 minutes of resumes, counted from onCreate or
        // from the last fetch here.
        if (System.currentTimeMillis() - lastTimeUpdated > TimeUnit.MINUTES.toMillis(30)) {
            call(StartPageActivity::fetchAppConfig);
            lastTimeUpdated = System.currentTimeMillis();
        }

        // Subscribed again on every resume; throttleFirst passes only the first click in each
        // one-second window, so taps at 0, 400 and 1200 ms forward the taps at 0 and 1200 ms.
        RxView.clicks(userTitlePickerButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .to(AutoDispose.autoDisposable(scope))
                .subscribe(this::forwardUserTitlePickerClicked);

        viewModel.openUserTitlePickerFlow
                .to(AutoDispose.autoDisposable(scope))
                .subscribe(this::forwardShowTitlePicker);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        startPageView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Picker visibility, start page updates, media updates and thumbnail reloads are
        // subscribed on every start, bound to the fragment's scope.
        viewModel.showTitlePicker()
                .to(AutoDispose.autoDisposable(scope))
                .subscribe(this::updateTitlePickerVisibility);

        viewModel.updateStartPageFlow
                .to(AutoDispose.autoDisposable(scope))
                .subscribe(this::runUpdateStartPage);

        viewModel.startPageMediaUpdatedFlow
                .to(AutoDispose.autoDisposable(scope))
                .subscribe(this::forwardStartPageMediaUpdated);

        viewModel.reloadThumbnailsIfNeededFlow
                .to(AutoDispose.autoDisposable(scope))
                .subscribe(this::forwardReloadThumbnails);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupConnectionErrorView();

        // onResume subscribes to clicks on this button and updateTitlePickerVisibility changes
        // both views, so these lookups must run first.
        userTitlePickerButton = view.findViewById(se.synenia.media.reader.R.id.user_title_picker_button);
        buttonStartMargin = view.findViewById(se.synenia.media.reader.R.id.button_start_margin);
    }

    /**
     * When shown, the margin is invisible but still takes up space next to the button; when
     * hidden, both are removed from the layout.
     */
    private void updateTitlePickerVisibility(Boolean showTitlePicker) throws Throwable {
        if (showTitlePicker) {
            userTitlePickerButton.setVisibility(View.VISIBLE);
            buttonStartMargin.setVisibility(View.INVISIBLE);
        }
        else {
            userTitlePickerButton.setVisibility(View.GONE);
            buttonStartMargin.setVisibility(View.GONE);
        }
    }

    /**
     * Offline, only the error holder is shown. Online, the view is initialized only when both the
     * start page data and its checksum are non-null; the checksum with titles may be null and is
     * passed through as is.
     */
    private void tryToInitialize() {
        if (!ConnectivityUtils.isConnectedToInternet()) {
            showConnectionErrorView(NoInternetCause.NO_INTERNET, this.binding.noInternetHolder);
        } else {
            if (this.startPageView == null) {
                return;
            }

            if (this.activity != null) {

                StartPageData startPageData = this.activity.getStartPageData();
                String startPageChecksum = this.activity.getStartPageChecksum();
                String startPageWithTitlesChecksum = this.activity.getStartPageWithTitlesChecksum();

                if (startPageData != null && startPageChecksum != null) {
                    startPageView.init(startPageChecksum, startPageWithTitlesChecksum, startPageData,
                            savedInstanceState
                    );

                    // Constructed with the checksum that was just used for init, then executed.
                    new DeleteOldStartPagesJob(startPageChecksum).execute();
                }
            }
        }
    }

    private void openRemoveIssueDialog(IssueInfo issueInfo) {

        // getString below needs an attached context, so the dialog is skipped without one.
        if (getContext() == null) {
            return;
        }

        // The OK action deletes the issue and then closes the dialog; the cancel action only
        // closes it.
        new PrenlyDialogBuilder(activity,
                getString(R.string.archive_delete_issue),
                getString(R.string.archive_delete_issue_sub),
                dialog -> deleteIssueAndDismiss(issueInfo, dialog),
                Dialog::dismiss
        )
                .setOkButtonContentDescription(getString(R.string.ok_delete_download))
                .show();
    }

    private void deleteIssueAndDismiss(IssueInfo issueInfo, Dialog dialog) {
        issueManager.deleteDownloadedIssue(issueInfo.getIdentifier());
        dialog.dismiss();
    }


    public void reloadThumbnailsIfNeeded() {
        startPageView.reloadThumbnailsIfNeeded();
    }

    public void setOnContentScrolledListener(StartPageAdapter.OnStarPageFragmentContentScrolled listener) {
        this.onStarPageFragmentContentScrolled = listener;
    }

    private void notifyContentScrolled() {
        // The offset is forwarded only while a listener is set and the fragment is resumed.
        int scrollY = binding.scrollView.getScrollY();

        if (this.onStarPageFragmentContentScrolled != null && this.isResumed()) {
            this.onStarPageFragmentContentScrolled.onScrolled(scrollY);
        }
    }

    private void setupConnectionErrorView() {
    }

    /**
     * Forces a config fetch first and then hides the error holder, which is dispatched to the main
     * thread.
     */
    private void retryConnectionFromError(View view) {
        call(StartPageFragment::fetchAppConfigOnError);
        hideConnectionErrorView();
    }



    private void openMyContentFromError(View view) {
        if (activity != null) {
            activity.openMyContentTab();
        }
    }

    private void hideConnectionErrorView() {
        if (startPageView == null) {
            return;
        }
        // Skipped without a view, since hideNoInternetHolder looks the holder up through
        // startPageView.
        Dispatch.async.main(this::hideNoInternetHolder);
    }

    private void showConnectionErrorView(NoInternetCause cause, DialogConnectionErrorBinding bindLayout) {
        // Does nothing if the holder is already visible, so repeated offline events do not display
        // it again.
        if (startPageView != null && bindLayout.getRoot().getVisibility() != View.VISIBLE) {
            Dispatch.async.main(() -> displayConnectionError(cause, bindLayout));
        }
    }

    private void displayConnectionError(NoInternetCause cause, DialogConnectionErrorBinding bindLayout) {
        // Falls back to a tint of 0 when the fragment is not attached.
        int tintColor = activity != null ? activity.getTabBarTintColor() : 0;
        ConnectionErrorViewUtil.INSTANCE.displayConnectionErrorView(
                cause,
                bindLayout,
                this::openMyContentFromError,
                this::retryConnectionFromError,
                tintColor
        );
    }

    /**
     * Passes true, unlike the periodic refresh in onResume, which calls the no-argument
     * fetchAppConfig.
     */
    private static void fetchAppConfigNow(StartPageActivity activity) {
        activity.fetchAppConfig(true);
    }

    private static void fetchAppConfigOnError(StartPageActivity activity) {
        activity.fetchAppConfig(true);
    }

    public void startPageMediaUpdated() {
        // The banner event is posted even when there is no view; only the view update needs one.
        EventBus.getDefault().post(new UpdateBannerImageEvent());
        if (startPageView != null) {
            startPageView.setDownloadedstartpageMedia();
        }
    }

    private void showTitlePickerDialog() {
        new UserTitlePickerDialog().show(getChildFragmentManager(), "user_title");
    }

    public void onEventMainThread(StartPageAskRemoveIssueEvent event) {
        if (startPageView != null) {
            openRemoveIssueDialog(event.issueInfo);
        }
    }

    /**
     * Stops the refresh indicator and clears both the content views and the entries, so the next
     * onResume sees zero entries and refetches; then shows the error for the event's cause.
     */
    public void onEventMainThread(NoInternetConnectionEvent event) {
        if (this.startPageView != null) {
            this.startPageView.viewRefreshed();
            LinearLayout contentLayout = startPageView.findViewById(se.synenia.media.reader.R.id.content_layout);
            contentLayout.removeAllViewsInLayout();
            startPageView.clearEntries();
        }
        showConnectionErrorView(event.cause, this.binding.noInternetHolder);
    }

    private void hideNoInternetHolder() {
        startPageView.findViewById(se.synenia.media.reader.R.id.no_internet_holder).setVisibility(View.GONE);
    }

    public void updateStartPage() {
        tryToInitialize();
    }

    /**
     * Adapts the click stream's Unit item to the view model call.
     */
    private void forwardUserTitlePickerClicked(Unit event) throws Throwable {
        viewModel.userTitlePickerClicked();
    }

    private void forwardShowTitlePicker(Object event) throws Throwable {
        showTitlePickerDialog();
    }

    /**
     * These Object-typed forwarders let the view model streams call the fragment's public methods
     * as Rx subscribers.
     */
    private void runUpdateStartPage(Object event) throws Throwable {
        updateStartPage();
    }

    private void forwardStartPageMediaUpdated(Object event) throws Throwable {
        startPageMediaUpdated();
    }

    private void forwardReloadThumbnails(Object event) throws Throwable {
        reloadThumbnailsIfNeeded();
    }

    @Override
    public @NonNull
    CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras instead of any default creation extras.
        return CreationExtras.Empty.INSTANCE;
    }

}
