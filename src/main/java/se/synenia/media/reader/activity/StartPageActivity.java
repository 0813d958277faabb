/*
 * Builds the launcher screen from a stream of app config results coming from StartPageViewModel.
 * The first successful config builds the tab bar and pager once, and every successful config
 * starts a fresh start page download; the result is kept in this activity for the Start tab to
 * read. Other view model streams drive the first-start instructions, the title picker, the consent
 * intro, the favorites transfer question and opening issues, and each subscription is tied to the
 * activity's lifecycle. The mini audio player is wired to AudioPlayerViewModel in both directions,
 * and purchase queries go through a BillingManager that reports back to this activity.
 */
package se.synenia.media.reader.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.AppConfigResult;
import se.synenia.domain.model.CustomTab;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.StartPageData;
import se.synenia.domain.model.Title;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.R;
import se.synenia.media.reader.audio.AudioPlayerViewModel;
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.databinding.ActivityStartPageBinding;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.screens.startpage.StartPageViewModel;
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter;
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect;
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.titlemanager.TitleManagerKt;
import se.synenia.media.reader.utils.CustomTabUtil;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.StorageUtils;
import se.synenia.media.reader.utils.billing.BillingManager;
import se.synenia.media.reader.utils.billing.BillingUpdatesListener;
import unnamed.Logger;

/**
 * The launcher: the tabs of the app config in a pager under the tab bar, the mini audio player,
 * the first-start instructions, and the start page data the Start tab shows.
 */
public class StartPageActivity extends AppCompatActivity implements BillingUpdatesListener {
    private static final String TITLE_PICKER_TAG = "user_title_picker";

    /**
     * Shared through getPersistentData; onAppConfig stores each successful config in it.
     */
    private final PersistentData persistentData = new PersistentData();
    /**
     * Ties each subscription made in onCreate to the lifecycle, so AutoDispose disposes it at the
     * matching end event, which is onDestroy.
     */
    private final AndroidLifecycleScopeProvider scope = AndroidLifecycleScopeProvider.from(this);
    private ActivityStartPageBinding binding;
    private StartPageViewModel viewModel;
    private AudioPlayerViewModel audioPlayerViewModel;
    /**
     * Null until the first successful config; onAppConfig and openMyContentTab treat that null as
     * meaning no tabs exist yet.
     */
    private StartPageAdapter adapter;
    private BillingManager billingManager;
    /**
     * The latest start page fetched in this run; null until one loads, and a failed fetch leaves
     * the previous one in place.
     */
    private StartPageData startPageData;
    private boolean startPageUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStartPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(StartPageViewModel.class);
        audioPlayerViewModel = provider.get(AudioPlayerViewModel.class);
        // Passes this activity as the listener, so billing callbacks come back to the overrides at
        // the end of the class.
        billingManager = new BillingManager(this, this);

        // Retry asks for a forced fetch, unlike fetchAppConfig(), which passes false.
        binding.noAppConfigView.noAppConfigRetry.setOnClickListener(v -> fetchAppConfig(true));
        // The player's callbacks are Kotlin functions returning Unit, which Java lambdas satisfy
        // by returning null.
        binding.minifiedAudioPlayer.setOnControlButtonClicked(() -> {
            audioPlayerViewModel.controlButtonClicked();
            return null;
        });
        binding.minifiedAudioPlayer.setOnCloseButtonClicked(() -> {
            audioPlayerViewModel.closeAudioButtonClicked();
            return null;
        });
        // Observed with this activity as owner, so the player stops getting updates once the
        // activity is destroyed.
        audioPlayerViewModel.getUiState().observe(this, model -> binding.minifiedAudioPlayer.updatePlayerModel(model));
        audioPlayerViewModel.startObservingAudioState();

        viewModel.appConfigData.to(AutoDispose.autoDisposable(scope)).subscribe(this::onAppConfig);
        viewModel.openIssueFlow.to(AutoDispose.autoDisposable(scope)).subscribe(this::openIssue);
        viewModel.openShowInstructionsFlow.to(AutoDispose.autoDisposable(scope)).subscribe(o -> showInstructionsFragment());
        viewModel.removeInstructionsPageFlow.to(AutoDispose.autoDisposable(scope)).subscribe(this::instructionsRemoved);
        viewModel.openSelectedTitlePickerFlow.to(AutoDispose.autoDisposable(scope)).subscribe(o -> showTitlePicker());
        viewModel.displayConsentIntroFlow.to(AutoDispose.autoDisposable(scope)).subscribe(this::showConsentIntro);
        viewModel.showTransferFavoritesViewStream.to(AutoDispose.autoDisposable(scope)).subscribe(this::askToTransferFavorites);

        viewModel.pageLoad();
        viewModel.registerDeviceAndPushNotification();
    }

    private void onAppConfig(AppConfigResult result) {
        // The splash is hidden on any result, success or error, so the user then sees the tabs or
        // the retry view.
        binding.splashScreen.setVisibility(View.GONE);
        if (result instanceof AppConfigResult.Success) {
            AppConfig appConfig = ((AppConfigResult.Success) result).getAppConfig();
            persistentData.setAppConfig(appConfig);
            // Loads the config's consent module: its READY brings the stored consents to the
            // reporters and the consent intro when it is due.
            ConsentManagementModuleHolder.isCmpEnabled();
            binding.noAppConfigView.getRoot().setVisibility(View.GONE);
            // Tabs are built only once; a later config, such as one from a forced refetch, keeps
            // the existing tabs and only reloads the start page.
            if (adapter == null) {
                setUpTabs(appConfig);
            }
            loadStartPage();
        } else if (adapter == null) {
            binding.noAppConfigView.getRoot().setVisibility(View.VISIBLE);
        }
    }

    /**
     * A web tab from the app config takes the last free place of the tab bar; without one, the
     * Titles tab does.
     */
    private void setUpTabs(AppConfig appConfig) {
        CustomTab customTab = appConfig.customTab;
        boolean titlesTab = customTab == null;
        // The scroll offset callback is empty, so offsets from the adapter's pages are not used
        // here.
        adapter = new StartPageAdapter(this, customTab, titlesTab, yOffset -> { });
        // Only one item is added here; its order argument decides where it sits among the menu's
        // other items.
        Menu menu = binding.tabBar.getMenu();
        if (titlesTab) {
            menu.add(Menu.NONE, R.id.tab_titles_overview, 20, R.string.tab_titles_overview)
                    .setIcon(R.drawable.ic_tab_titles_overview);
        } else {
            menu.add(Menu.NONE, R.id.tab_custom, 50, CustomTabUtil.INSTANCE.getTabName(customTab, Locale.getDefault()))
                    .setIcon(CustomTabUtil.getTabIcon(this, customTab.nameKey));
        }
        binding.viewPager.setAdapter(adapter);
        binding.tabBar.setOnItemSelectedListener(item -> {
            // Jumps without animation; tabId turns the menu id into the adapter's id, and the
            // adapter turns that into a pager position.
            binding.viewPager.setCurrentItem(adapter.getPositionFromId(tabId(item)), false);
            return true;
        });
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Checks whichever menu item maps to the shown page, so page changes made by
                // swiping or by openMyContentTab also move the tab bar highlight.
                for (int i = 0; i < menu.size(); i++) {
                    if (adapter.getPositionFromId(tabId(menu.getItem(i))) == position) {
                        menu.getItem(i).setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Any id that matches none of the branches falls back to ID_START_PAGE.
     */
    private static long tabId(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tab_archive) {
            return StartPageAdapter.ID_ARCHIVE;
        } else if (id == R.id.tab_my_content) {
            return StartPageAdapter.ID_MY_CONTENT;
        } else if (id == R.id.tab_settings) {
            return StartPageAdapter.ID_SETTINGS;
        } else if (id == R.id.tab_titles_overview) {
            return StartPageAdapter.ID_TITLES_OVERVIEW;
        } else if (id == R.id.tab_custom) {
            return StartPageAdapter.ID_CUSTOM;
        }
        return StartPageAdapter.ID_START_PAGE;
    }

    /**
     * Fetches the start page off the main thread, keeps it and its issue infos on the device and
     * hands it to the Start tab.
     */
    private void loadStartPage() {
        // Runs the block through ApiRequestHandler rather than on the main thread; a failed result
        // ends it with nothing changed, so the Start tab keeps its earlier data.
        ApiRequestHandler.postRequest(() -> {
            DataResult<StartPageData> result = RepositoryFactory.INSTANCE.obtainRepo().getStartPageData();
            if (!result.indicatesSuccess()) {
                return;
            }
            // If merge throws, saving is skipped; either failure is only logged, and the fetched
            // page is still handed to the UI below.
            try {
                IssueInfoCache.merge(result.data.issues);
                StorageUtils.saveStartPage(result.data);
            } catch (Exception e) {
                Logger.INSTANCE.error(e, "Start page not stored");
            }
            // The activity's fields and the view model are touched only on the main thread, and
            // only after the storing step.
            Dispatch.async.main(() -> {
                startPageData = result.data;
                setStartPageUpdated(true);
                // Runs after startPageData is set, so anything it triggers that calls
                // getStartPageData sees the new page.
                viewModel.updateStartPage();
            });
        });
    }

    private void openIssue(IssueIdentifier identifier) {
        IssueDownloadService.forIssue(identifier).open();
    }

    /**
     * Runs from removeInstructionsPageFlow; the flag lets closing the instructions lead straight
     * into the title picker.
     */
    private void instructionsRemoved(boolean showTitlePicker) {
        binding.instructionsContainer.removeAllViews();
        binding.instructionsContainer.setVisibility(View.GONE);
        if (showTitlePicker) {
            showTitlePicker();
        }
    }

    private void showTitlePicker() {
        // The tag check keeps a second picker from opening when both instructionsRemoved and
        // openSelectedTitlePickerFlow ask for one.
        if (getSupportFragmentManager().findFragmentByTag(TITLE_PICKER_TAG) == null) {
            new UserTitlePickerDialog().show(getSupportFragmentManager(), TITLE_PICKER_TAG);
        }
    }

    private void showConsentIntro(boolean show) {
        if (show) {
            ConsentManagementModuleHolder.displayCmpSettingsDialog(this);
        }
    }

    private void askToTransferFavorites(ShowFavoritesEffect effect) {
        List<String> names = new ArrayList<>();
        for (Title title : effect.getTitles()) {
            names.add(title.getName());
        }
        // The names are joined with commas into the message, so titles A and B read "A, B"; OK
        // calls transferTitles, and Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.transfer_favorites_title)
                .setMessage(getString(R.string.transfer_favorites_message, String.join(", ", names)))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> viewModel.transferTitles())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showInstructionsFragment() {
        // Clears the container first, so a second call replaces the page instead of stacking
        // another on top.
        binding.instructionsContainer.removeAllViews();
        View page = getLayoutInflater().inflate(R.layout.instructions_page, binding.instructionsContainer, true);
        // Done records that the app has started before and asks the view model to remove the page;
        // the view itself is cleared only in instructionsRemoved, which runs from
        // removeInstructionsPageFlow.
        page.findViewById(R.id.instructions_done).setOnClickListener(v -> {
            Preferences.setAppStartedBefore(true);
            viewModel.removeInstructionsPage();
        });
        binding.instructionsContainer.setVisibility(View.VISIBLE);
    }

    public void fetchAppConfig() {
        fetchAppConfig(false);
    }

    public void fetchAppConfig(boolean force) {
        viewModel.fetchAppConfig(force);
    }

    public void setStartPageUpdated(boolean updated) {
        startPageUpdated = updated;
    }

    public StartPageData getStartPageData() {
        return startPageData;
    }

    /**
     * Null until a start page has loaded.
     */
    public String getStartPageChecksum() {
        return startPageData == null ? null : startPageData.checksum;
    }

    /**
     * Changes with the user's titles as well as with the start page.
     */
    public String getStartPageWithTitlesChecksum() {
        // Also null until a start page loads, even when the user has titles; both parts are joined
        // as strings.
        return startPageData == null ? null : startPageData.checksum + TitleManagerKt.userTitleIds();
    }

    public void openMyContentTab() {
        // Does nothing until the tabs exist.
        if (adapter != null) {
            binding.viewPager.setCurrentItem(adapter.getPositionFromId(StartPageAdapter.ID_MY_CONTENT), false);
        }
    }

    public int getTabBarTintColor() {
        return Preferences.getTopbarColor();
    }

    public PersistentData getPersistentData() {
        return persistentData;
    }

    public void queryPurchases(Consumer<List<Purchase>> callback) {
        // The billing result code is dropped; the purchases are handed to the callback on the main
        // thread.
        billingManager.queryPurchases((result, purchases) -> Dispatch.async.main(() -> callback.accept(purchases)));
    }

    public void refreshPurchases() {
        // Queries with no callback, so no code here receives the purchases.
        billingManager.queryPurchases(null);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
    }

    @Override
    public void onPurchasesUpdated(Purchase purchase) {
        // Only logs the purchase's SKUs; nothing else here reacts to it.
        Logger.INSTANCE.info("Purchase of " + purchase.getSkus());
    }

    @Override
    public void onSubscriptionPurchased() {
    }

    @Override
    public void onBillingClientSetupFinished() {
    }
}
