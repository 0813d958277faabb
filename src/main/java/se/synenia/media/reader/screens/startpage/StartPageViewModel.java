/*
 * Drives the start screen by loading the app configuration, emitting it again when favorite titles
 * change while the screen was away, and turning screen calls into UI events. Public methods called
 * by the screen push values into private subjects, and each subject is exposed as a hidden
 * observable delivered on the Android main thread. The config path runs from fetchAppConfig
 * through handleFetchedAppConfig into a BehaviorSubject. buildAppConfigFlow turns that into the
 * initial result plus copies emitted on resume whenever the favorite title ids differ from
 * loadedTitleIds. Subscriptions made here end with the scope from requestScope, and the consent
 * status subscription starts in the constructor.
 */
package se.synenia.media.reader.screens.startpage;

import android.app.Application;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import se.synenia.domain.model.AppConfigResult;
import se.synenia.domain.model.FavoriteTransferList;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.Title;
import se.synenia.domain.model.TitleGroup;
import se.synenia.domain.model.net.ApiEmptyResponse;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.media.reader.consentmanagement.ConsentManagementModule;
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.issuemanager.IssueManager;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder;
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.titlemanager.TitleManagerKt;
import se.synenia.media.reader.titlemanager.model.UserTitleSelection;
import se.synenia.media.reader.utils.AutoDisposeViewModel;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.rxpreferences.RxPreferences;

import autodispose2.AutoDispose;
import autodispose2.lifecycle.LifecycleScopes;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import unnamed.Logger;

/**
 * Extends AutoDisposeViewModel so that AutoDispose.autoDisposable(this) can bind each subscription
 * to this view model's scope.
 */
public class StartPageViewModel extends AutoDisposeViewModel {

    private static final String TAG = "StartPageViewModel";

    private final AppConfigurationManager appConfigurationManager = AppConfigurationManager.getInstance();
    private final TitleManager titleManager = TitleManagerImpl.getInstance();
    private final IssueManager issueManager = PrenlyIssueManager.getInstance();

    /**
     * Fires on every startPageScreenResumed call. As a PublishSubject it does not replay, so a
     * resume only causes a config re-emission for flows already subscribed at that moment.
     */
    private final PublishSubject<Object> startPageViewActiveFlow = PublishSubject.create();

    /**
     * Holds the latest config result. A new value restarts the switchMap in the constructor,
     * dropping the resume listener built for the previous result.
     */
    private final BehaviorSubject<AppConfigResult> appConfigDataSubject = BehaviorSubject.create();
    public Observable<AppConfigResult> appConfigData;

    /**
     * Snapshot of the favorite title ids that the current config emission reflects, compared
     * against the live ids on each resume. The field is shared by all subscribers of
     * appConfigData.
     */
    private Set<Integer> loadedTitleIds = new HashSet<>();

    private final PublishSubject<Object> updateStartPageSubject;
    public Observable<Object> updateStartPageFlow;

    private final PublishSubject<Object> startPageMediaUpdatedSubject;
    public Observable<Object> startPageMediaUpdatedFlow;

    private final PublishSubject<Object> reloadThumbnailsIfNeededSubject;
    public Observable<Object> reloadThumbnailsIfNeededFlow;

    private final PublishSubject<Object> openSelectedTitlePickerSubject;
    public Observable<Object> openSelectedTitlePickerFlow;

    private final PublishSubject<Object> openShowInstructionsSubject;
    public Observable<Object> openShowInstructionsFlow;

    private final PublishSubject<Object> openUserTitlePickerSubject;
    public Observable<Object> openUserTitlePickerFlow;

    private final PublishSubject<Boolean> removeInstructionsPageSubject;
    public Observable<Boolean> removeInstructionsPageFlow;

    private final PublishSubject<IssueIdentifier> openIssueSubject;
    public Observable<IssueIdentifier> openIssueFlow;

    /**
     * A BehaviorSubject, so a screen subscribing after a status change still receives the latest
     * decision.
     */
    private final BehaviorSubject<Boolean> displayConsentIntroSubject;
    public final Observable<Boolean> displayConsentIntroFlow;

    public Observable<ShowFavoritesEffect> showTransferFavoritesViewStream;


    public StartPageViewModel(Application application) {
        super(application);
        // switchMap keeps only the flow of the most recent result. For example, a cached result
        // followed by an online one leaves only the online result listening for resumes.
        Observable<AppConfigResult> configFlow = appConfigDataSubject.hide()
                .switchMap(this::buildAppConfigFlow);
        appConfigData = configFlow.doOnNext(
                // Remember the favorite titles each emitted config was loaded with
                this::refreshLoadedTitleIds)
                .observeOn(AndroidSchedulers.mainThread());

        updateStartPageSubject = PublishSubject.create();
        // Both sources emit a plain Object tick, so the screen learns that an update is due but
        // receives no data.
        updateStartPageFlow = Observable.merge(
                        updateStartPageSubject.hide(),
                        // Every change of the titles also updates the start page
                        titleManager.observeTitles().map(StartPageViewModel::returnTrue))
                .observeOn(AndroidSchedulers.mainThread());

        startPageMediaUpdatedSubject = PublishSubject.create();
        startPageMediaUpdatedFlow = startPageMediaUpdatedSubject.hide().observeOn(AndroidSchedulers.mainThread());

        reloadThumbnailsIfNeededSubject = PublishSubject.create();
        reloadThumbnailsIfNeededFlow = reloadThumbnailsIfNeededSubject.hide().observeOn(AndroidSchedulers.mainThread());

        openSelectedTitlePickerSubject = PublishSubject.create();
        openSelectedTitlePickerFlow = openSelectedTitlePickerSubject.hide().observeOn(AndroidSchedulers.mainThread());

        openShowInstructionsSubject = PublishSubject.create();
        openShowInstructionsFlow = openShowInstructionsSubject.hide().observeOn(AndroidSchedulers.mainThread());

        openUserTitlePickerSubject = PublishSubject.create();

        removeInstructionsPageSubject = PublishSubject.create();
        removeInstructionsPageFlow = removeInstructionsPageSubject.hide().observeOn(AndroidSchedulers.mainThread());

        openIssueSubject = PublishSubject.create();
        openIssueFlow = openIssueSubject.hide().observeOn(AndroidSchedulers.mainThread());

        displayConsentIntroSubject = BehaviorSubject.create();
        displayConsentIntroFlow = displayConsentIntroSubject.hide()
                .observeOn(AndroidSchedulers.mainThread());

        // Reads the stored flag as a stream. Because of the hop to the io scheduler,
        // handleTransferFlag runs there, including its preference write.
        showTransferFavoritesViewStream = new RxPreferences(Preferences.getPreferences())
                .getBoolean("show_transfer_favorites", false)
                .asObservable()
                .observeOn(Schedulers.io())
                // Transfer titles and fetch favoriteTransfer list
                .flatMap(this::handleTransferFlag)
                // Observe on mainThread
                .observeOn(AndroidSchedulers.mainThread());

        openUserTitlePickerFlow = openUserTitlePickerSubject.hide().observeOn(AndroidSchedulers.mainThread());

        // Listens for consent status from construction onward, so the intro decision is made as
        // soon as the module reports a status.
        subscribeForCmpStatus();
    }

    // App start logic

    private void fetchAppConfig() {
        // Non-forced request used on page load; retryClicked uses the forced variant.
        fetchAppConfig(false);
    }

    private void handleFetchedAppConfig(AppConfigResult result) {
        // Pushed before any cache refresh so the screen can render this result at once.
        appConfigDataSubject.onNext(result);
        if (result.fetchedOnline) {
            // Only online results refresh the title cache. When the refresh finishes, the same
            // result is pushed again, which restarts buildAppConfigFlow with a fresh favorite-id
            // snapshot.
            TitleCache.update(true, (titles, titleGroups) -> emitAppConfigResult(result, titles, titleGroups));
        }
    }

    /**
     * Builds a repeat of the given result with both boolean flags false, keeping the config or the
     * throwable. The second argument is the resume tick and is ignored. A Success keeps its app
     * config, and any other result is handled as an Error.
     */
    private static AppConfigResult copyAppConfigResult(AppConfigResult appConfigResult, Object ignore) {
        return (appConfigResult instanceof AppConfigResult.Success) ?
                new AppConfigResult.Success(((AppConfigResult.Success) appConfigResult).getAppConfig(), false, false) :
                new AppConfigResult.Error(((AppConfigResult.Error) appConfigResult).getThrowable(), false, false);
    }

    private ObservableSource<AppConfigResult> buildAppConfigFlow(AppConfigResult appConfigResult) {
        // Snapshot taken when the flow is built, before the initial result is emitted.
        loadedTitleIds = titleManager.favoriteTitlesIds();
        Observable<AppConfigResult> appStartedTriggerFlow = startPageViewActiveFlow
                .filter(this::isFavoriteTitlesChanged)
                .map(nextTick -> copyAppConfigResult(appConfigResult, nextTick));
        // concat subscribes to the resume listener only after the single initial value completes,
        // so the initial result always comes first.
        return Observable.concat(
                // Start with initial app config object
                Observable.just(appConfigResult),
                // Emit it again when the screen resumes with changed favorite titles
                appStartedTriggerFlow
        );
    }

    /**
     * Pushes the result again unchanged; the titles and groups from the cache callback are not
     * used.
     */
    private void emitAppConfigResult(AppConfigResult appConfigResult, List<Title> titles, List<TitleGroup> titleGroups) {
        appConfigDataSubject.onNext(appConfigResult);
    }

    private static void logAppConfigError(Throwable error) {
        Logger.INSTANCE.error(error, "Failed to fetch app config");
    }

    /**
     * Passes force through to the configuration manager. Results go to handleFetchedAppConfig,
     * while errors are only logged, so a failed request emits nothing on appConfigData.
     */
    public void fetchAppConfig(boolean force) {
        appConfigurationManager
                .requestAppConfiguration(force)
                .to(AutoDispose.autoDisposable(this))
                .subscribe(this::handleFetchedAppConfig, StartPageViewModel::logAppConfigError);
    }

    private boolean isFavoriteTitlesChanged(Object resumeEvent) {
        // Objects.equals compares the two sets by content. For example, {3, 7} against {3, 7, 9}
        // after a favorite is added gives true, which triggers a re-emission.
        return !Objects.equals(loadedTitleIds, titleManager.favoriteTitlesIds());
    }

    private void refreshLoadedTitleIds(AppConfigResult result) {
        // Runs for every emitted result, re-emissions included, so the next resume compares
        // against the ids behind the latest emission.
        loadedTitleIds = titleManager.favoriteTitlesIds();
    }

    /**
     * Maps each title list change to a tick so it can merge with updateStartPageSubject.
     */
    private static Object returnTrue(List<Title> titles) {
        return true;
    }

    private Boolean filterNotSelected(Boolean supportsUserSelectedTitle) {
        // True only when the title manager supports a user-selected title and none has been chosen
        // yet. A chosen title or unsupported feature gives false.
        return supportsUserSelectedTitle && titleManager.getUserTitle() instanceof UserTitleSelection.NotSelected;
    }

    private void openTitlePickerIfNeeded(Boolean showPicker) {
        if (showPicker) {
            openSelectedTitlePickerSubject.onNext(true);
        }
    }

    public void registerDeviceAndPushNotification() {
        // Hands the report to ApiRequestHandler.postRequest rather than sending it directly here.
        ApiRequestHandler.postRequest(() -> sendDeviceReport());
    }

    private static void sendDeviceReport() {
        String deviceToken = Preferences.getFirebaseInstanceId();
        // Without a stored device token, nothing is sent or registered.
        if (!deviceToken.isEmpty()) {
            try {
                ApiEmptyResponse result = RepositoryFactory.INSTANCE.obtainRepo().sendReport(deviceToken);
                if (result.indicatesSuccess()) {
                    // Push registration happens only after a successful report, and only while the
                    // app is not yet marked as started before.
                    boolean firstAppStart = !Preferences.hasAppStartedBefore();
                    if (firstAppStart) {
                        PushDispatcherInstanceHolder.Companion.pushMessagesDispatcher(RepositoryFactory.INSTANCE.obtainRepo()).registerForPushMessages();
                    }
                } else {
                    Logger.INSTANCE.error(result.getError(), "Could not send report");
                }
            } catch (Exception ex) {
                Logger.INSTANCE.error(ex, "Could not send report");
            }
        }
    }

    /**
     * Scope used by every AutoDispose.autoDisposable(this) call in this class.
     */
    @Override
    public CompletableSource requestScope() {
        // Ties subscriptions to this view model's lifecycle as resolved by AutoDispose.
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    public void startPageMediaUpdated() {
        startPageMediaUpdatedSubject.onNext(true);
    }

    public void userTitlePickerClicked() {
        openUserTitlePickerSubject.onNext(true);
    }

    public void openLatestIssue(int titleId) {
        // Asks for a single issue and opens the first entry of the result.
        int maxCount = 1;
        issueManager.requestLatestIssuesStream(titleId, maxCount)
                .to(AutoDispose.autoDisposable(this))
                .subscribe(new Consumer<DataResult<List<IssueInfo>>>() {
                    @Override
                    public void accept(DataResult<List<IssueInfo>> result) throws Throwable {
                        // An unsuccessful or empty result emits nothing, so no issue is opened.
                        if (result.indicatesSuccess() && !result.data.isEmpty()) {
                            openIssueSubject.onNext(result.data.get(0).getIdentifier());
                        }
                    }
                });
    }


    public void startPageScreenResumed() {
        // Triggers the favorite-title check in buildAppConfigFlow.
        startPageViewActiveFlow.onNext(true);
    }

    public void updateStartPage() {
        updateStartPageSubject.onNext(true);
    }

    public void reloadThumbnailsIfNeeded() {
        reloadThumbnailsIfNeededSubject.onNext(true);
    }

    public void pageLoad() {
        // The config is fetched on every page load, even the first one, which shows instructions.
        fetchAppConfig();
        // On the first app start, instructions are shown and the title picker check waits for
        // removeInstructionsPage.
        if (!Preferences.hasAppStartedBefore()) {
            openShowInstructionsSubject.onNext(true);
            return;
        }

        shouldShowTitlePicker()
                .to(AutoDispose.autoDisposable(this))
                .subscribe(this::openTitlePickerIfNeeded);
    }

    /**
     * Shared by pageLoad and removeInstructionsPage. Emits false when the feature is unsupported
     * or a title is already set.
     */
    private Observable<Boolean> shouldShowTitlePicker() {
        return titleManager.supportsUserSelectedTitle()
                .map(this::filterNotSelected);
    }

    public Observable<Boolean> showTitlePicker() {
        // Unlike shouldShowTitlePicker, this ignores whether a title is already selected.
        return titleManager.supportsUserSelectedTitle().observeOn(AndroidSchedulers.mainThread());
    }

    public void removeInstructionsPage() {
        // Forwards every picker decision, so removeInstructionsPageFlow carries the same Boolean
        // that pageLoad would use to open the picker.
        shouldShowTitlePicker()
                .to(AutoDispose.autoDisposable(this))
                .subscribe(removeInstructionsPageSubject::onNext);
    }

    public void retryClicked() {
        fetchAppConfig(true);
    }

    public void transferTitles() {
        // Subscribed without handlers, so neither the outcome nor any error is observed here.
        titleManager.transferFavorites()
                .to(AutoDispose.autoDisposable(this))
                .subscribe();
    }

    private ObservableSource handleFavoriteTransfer(DataResult<FavoriteTransferList> favoriteTransfer) {
        // A successful transfer list with new favorites becomes a ShowFavoritesEffect. Anything
        // else, failures included, transfers titles at once and emits nothing.
        if (favoriteTransfer.indicatesSuccess() &&
                TitleManagerKt.hasNewFavorites(favoriteTransfer.data)) {
            return Observable.just(new ShowFavoritesEffect(
                    TitleManagerKt.getNewFavorites(favoriteTransfer.data)));
        }
        transferTitles();
        return Observable.empty();
    }

    private ObservableSource handleTransferFlag(Boolean showTransferFavorites) {
        if (showTransferFavorites) {
            // The stored flag is cleared before the list is requested, so the transfer check is
            // not repeated from the stored value.
            Preferences.setShowTransferFavorites(false);
            // switchMap drops the handling of an older list when the transfer list observable
            // emits again.
            return titleManager.getFavoritesTransferList().switchMap(this::handleFavoriteTransfer);
        }
        return Observable.empty();
    }

    private void subscribeForCmpStatus() {
        ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges()
                .to(AutoDispose.autoDisposable(this))
                .subscribe(this::handleCmpStatus);
    }

    private void handleCmpStatus(final ConsentManagementModule.CmpModuleStatus status) {
        // The status value is not read; the holder alone decides whether the intro should be
        // shown.
        boolean shouldShowConsentIntro = ConsentManagementModuleHolder.shouldDisplayConsentIntroDialog();
        displayConsentIntroSubject.onNext(shouldShowConsentIntro);
    }


}
