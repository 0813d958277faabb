/*
 * Runs the app's client, managers and storage against a local StubServer that StubServerRule
 * starts before each test and stops after it. Results come from blocking on the managers'
 * observables, from drainRequests waiting on work queued to ApiRequestHandler, or from
 * nextStartedActivity after the main looper is idled. signIn runs the browser sign-in flow that
 * the tests needing a user rely on. Several tests stop the server part-way to show what is still
 * served from cache or storage. Managers are reached through getInstance or INSTANCE, so the calls
 * within a test share their state.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static se.synenia.media.reader.StubServerRule.drainRequests;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.AppConfigResult;
import se.synenia.domain.model.Article;
import se.synenia.domain.model.FavoriteTransferList;
import se.synenia.domain.model.HttpError;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.StartPageData;
import se.synenia.domain.model.Title;
import se.synenia.domain.model.archive.ArchiveSearchEntry;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.database.TemplateInfoDataSource;
import se.synenia.media.reader.event.net.NoInternetCause;
import se.synenia.media.reader.event.net.NoInternetConnectionEvent;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.event.NotificationStatusChangedEvent;
import se.synenia.media.reader.job.DeleteOldStartPagesJob;
import se.synenia.media.reader.job.ShareArticleJob;
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder;
import se.synenia.media.reader.pushmessages.PushMessagesDispatcher;
import se.synenia.media.reader.net.SupportCode;
import se.synenia.media.reader.net.authorization.AuthorityBase;
import se.synenia.media.reader.net.authorization.AuthorityFactory;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.titlemanager.TitleManagerKt;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.ParametrizedRunnable;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.StorageUtils;
import se.synenia.storage.model.appconfig.PrenlyCmp;
import unnamed.ObjectMappersKt;

/** The app's client and managers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Each test gets its own server on a free port; a test may call stub.stop() early, and the
     * rule's own later stop does nothing, because stop acts once.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrenlyIssueManager issues = PrenlyIssueManager.getInstance();

    /**
     * Keeps the list order, so the assertions also check that the issues are sorted newest first.
     */
    private static List<String> issueIds(List<IssueInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (IssueInfo info : infos) {
            ids.add(info.getIssueId());
        }
        return ids;
    }

    /**
     * Activity starts can be posted to the main thread, so the looper is idled before the next
     * started intent is taken.
     */
    private Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Signs in as a browser would: the server's sign-in page answers with a redirect holding a code. */
    private AuthorityBase signIn() throws Exception {
        // The configuration is fetched before the authority is obtained from AuthorityFactory.
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        AuthorityBase authority = AuthorityFactory.getAuthority();
        // login() starts a browser intent, and its data string is the server's sign-in page.
        authority.login();
        HttpURLConnection browser = (HttpURLConnection) new URL(nextStartedActivity().getDataString()).openConnection();
        // Redirects are not followed, so the Location header, which holds the code and state, can
        // be read directly.
        browser.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(browser.getHeaderField("Location"));
        assertTrue(redirect.toString().startsWith(Config.authRedirectUri + "?code="));

        // A state that differs from the redirect's must leave the user signed out; only the second
        // call, with the matching state, signs in.
        authority.handleCodeFromRedirect(redirect.getQueryParameter("code"), "forged");
        // Waits for the work the authority queued on ApiRequestHandler before the sign-in state is
        // checked.
        drainRequests();
        assertFalse(UserManager.INSTANCE.isLoggedIn());
        authority.handleCodeFromRedirect(redirect.getQueryParameter("code"), redirect.getQueryParameter("state"));
        drainRequests();
        return authority;
    }

    @Test
    public void titlesATitlesIssuesAndTheLatestIssuesLoad() {
        // Assertions depend on the server's fixture data: the third title is the insert named
        // "Weekend Magazine".
        List<Title> titles = TitleManagerImpl.getInstance().loadTitles().blockingFirst().data;
        assertEquals("Weekend Magazine", titles.get(2).getName());
        assertEquals("insert", titles.get(2).getType());
        assertTrue(TitleManagerImpl.getInstance().supportsUserSelectedTitle().blockingFirst());

        List<IssueInfo> newest = issues.requestLatestIssuesStream(1, 2).blockingFirst().data;
        assertEquals(Arrays.asList("mp-2024-05-03", "mp-2024-05-02"), issueIds(newest));
        assertEquals(issueIds(newest), issueIds(IssueInfoCache.getIssueListCopy(1)));
        // Without a title, the latest issues span titles, still newest first.
        assertEquals(Arrays.asList("wm-2024-05-04", "mp-2024-05-03"), issueIds(issues.requestLatestIssues(2).blockingFirst().data));
    }

    @Test
    public void theAppConfigFetchedOnceIsGivenWhileTheServerIsDown() {
        AppConfigResult online = AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        AppConfig config = ((AppConfigResult.Success) online).getAppConfig();
        assertTrue(online.fetchedOnline);
        // The custom tab URL in the fixture is built on the server's base URL, so it changes with
        // the port.
        assertEquals(stub.baseUrl() + "web/tips", config.customTab.defaultUrl);
        assertTrue(config.cmp instanceof PrenlyCmp);
        assertTrue(Preferences.hasProducts());

        stub.stop();
        // With the server stopped, the same configuration object comes back, marked as from cache
        // and not fetched online.
        AppConfigResult offline = AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        assertSame(config, ((AppConfigResult.Success) offline).getAppConfig());
        assertTrue(offline.fromCache);
        assertFalse(offline.fetchedOnline);
    }

    @Test
    public void anOpenedIssueIsStoredWithItsMediaAndOpensInItsReader() throws Exception {
        IssueIdentifier id = new IssueIdentifier(1, "mp-2024-05-03");
        // open() downloads the issue and then starts its reader; title 1's issue opens
        // ArticleReaderActivity, while title 3's opens ReplicaActivity.
        IssueDownloadService.forIssue(id).open();
        drainRequests();
        Intent reader = nextStartedActivity();
        assertEquals("se.synenia.media.reader.activity.ArticleReaderActivity", reader.getComponent().getClassName());
        assertEquals("mp-2024-05-03", reader.getStringExtra("issue_id"));
        assertEquals(1, reader.getIntExtra("title_id", -1));

        IssueDownloadService.forIssue(new IssueIdentifier(3, "wm-2024-05-04")).open();
        drainRequests();
        assertEquals("se.synenia.media.reader.replica.ReplicaActivity", nextStartedActivity().getComponent().getClassName());

        assertTrue(issues.requestLatestIssuesStream(1, 3).blockingFirst().data.get(0).isAvailableOffline());
        // From here the server is down, so the issue, its media files and the template info must
        // all come from local storage.
        stub.stop();
        Issue stored = issues.getDownloadedIssue(id);
        assertEquals("Library plans approved", stored.getArticles().get(0).getName());
        // Children of article 21 are filtered by isShortArticle, and children of article 24 are
        // not filtered.
        assertEquals(1, stored.getChildArticles(21, Article::isShortArticle).size());
        assertEquals("part", stored.getChildArticles(24, a -> true).get(0).getType());
        assertTrue(StorageUtils.getMediaFile(id, "photo-1.png").length() > 0);
        assertTrue(StorageUtils.getMediaFile(id, "page-4.png").length() > 0);
        assertEquals(2, TemplateInfoDataSource.getTemplateInfoList(1).size());
        // Downloading an issue that is already stored succeeds with the server down.
        assertTrue(IssueDownloadService.forIssue(id).download().indicatesSuccess());
    }

    @Test
    public void aDeletedOrUnmarkedDownloadLeavesStorage() {
        // Removes one download directly and the other by clearing its offline flag and syncing.
        IssueIdentifier deleted = new IssueIdentifier(1, "mp-2024-05-03");
        IssueIdentifier unmarked = new IssueIdentifier(2, "eh-2024-05-03");
        IssueDownloadService.forIssue(deleted).download();
        IssueDownloadService.forIssue(unmarked).download();
        assertEquals(2, issues.getDownloadedIssues().size());

        issues.deleteDownloadedIssue(deleted);
        assertNull(StorageUtils.readIssue(deleted));
        // commit() writes the cleared flag, and syncDownloadedIssues then removes the issue
        // directory of a download no longer marked available offline.
        IssueInfoCache.getWriter(unmarked).setAvailableOffline(false).commit();
        issues.syncDownloadedIssues();
        assertFalse(StorageUtils.getIssueDir(unmarked).exists());
        assertTrue(issues.getDownloadedIssues().isEmpty());
        assertEquals(0, StorageUtils.getIssuesStorageSize());
    }

    @Test
    public void aPaidIssueIsDeniedUntilTheUserSignsIn() throws Exception {
        IssueIdentifier paid = new IssueIdentifier(1, "mp-2024-05-02");
        // Without a signed-in user, the server denies the paid issue and nothing is stored.
        DataResult<Issue> denied = IssueDownloadService.forIssue(paid).download();
        assertTrue(denied.error instanceof HttpError.AccessDeniedError);
        assertNull(StorageUtils.readIssue(paid));

        signIn();
        assertEquals("Anna", UserManager.INSTANCE.getUser().getFirstname());
        assertTrue(IssueDownloadService.forIssue(paid).download().indicatesSuccess());

        // logout() queues work, so it is drained before the user is checked.
        AuthorityFactory.getAuthority().logout();
        drainRequests();
        assertFalse(UserManager.INSTANCE.isLoggedIn());
        assertFalse(UserManager.INSTANCE.getUser().isValid());
    }

    @Test
    public void theFavouritesKeptForTheUserAreOfferedThenTransferred() throws Exception {
        TitleManager titles = TitleManagerImpl.getInstance();
        titles.loadTitles().blockingFirst();
        // The favourite is set before sign-in; once signed in, the transfer list compares it with
        // the favourites the server keeps for the user.
        titles.setFavorite(1, true);
        signIn();

        DataResult<FavoriteTransferList> kept = titles.getFavoritesTransferList().blockingFirst();
        assertEquals(Collections.singletonList("Weekend Magazine"), names(TitleManagerKt.getNewFavorites(kept.data)));
        titles.transferFavorites().blockingAwait();
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), titles.favoriteTitlesIds());
        assertFalse(TitleManagerKt.hasNewFavorites(kept.data));
    }

    private static List<String> names(List<Title> titles) {
        List<String> names = new ArrayList<>();
        for (Title title : titles) {
            names.add(title.getName());
        }
        return names;
    }

    @Test
    public void anArticlesShareUrlAndASupportCodeComeFromTheServer() {
        // run() does nothing, because only the argument the job passes in, read back through
        // getArgs, is checked.
        ParametrizedRunnable<String> shown = new ParametrizedRunnable<String>() {
            @Override
            public void run() {
            }
        };
        // The job runs on this thread; the failure callback fails the test.
        new ShareArticleJob(app, "mp-2024-05-03", 22, () -> fail("share failed"), shown).run();
        Intent chooser = nextStartedActivity();
        assertEquals(stub.baseUrl() + "share/mp-2024-05-03/22", shown.getArgs());
        // The chooser wraps the share intent, whose text must be the same URL.
        assertEquals(shown.getArgs(), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("device_os", "Android");
        deviceInfo.put("user_id", SyneniaReaderApplication.getDeviceUuidString());
        DataResult<SupportCode> code = RepositoryFactory.INSTANCE.obtainRepo().requestSupportCode(deviceInfo);
        // The code itself is the assertion message, so a failure shows what the server returned;
        // it must be eight uppercase hexadecimal digits.
        assertTrue(code.data.getCode(), code.data.getCode().matches("[0-9A-F]{8}"));
    }

    @Test
    public void theArchiveFindsArticlesByAWordInTheirText() {
        List<ArchiveSearchEntry> hits =
                RepositoryFactory.INSTANCE.obtainRepo().searchArchive("Marathon").data.getSearchResults();
        // The word matches three articles, and the first hit is from the issue and headline below.
        assertEquals(3, hits.size());
        assertEquals("eh-2024-05-02", hits.get(0).getIssue().getId());
        assertEquals("Marathon plans approved", hits.get(0).getHeadline());
    }

    @Test
    public void onlyTheStartPageShownIsKept() throws Exception {
        StartPageData shown = RepositoryFactory.INSTANCE.obtainRepo().getStartPageData().data;
        StartPageData old = new StartPageData();
        old.checksum = "0ld";
        // An older start page is saved under another checksum, so the job has something to delete.
        StorageUtils.saveStartPage(old);
        StorageUtils.saveStartPage(shown);
        assertEquals(3, shown.issues.size());

        new DeleteOldStartPagesJob(shown.checksum).run();
        // Start pages are listed by checksum, so exactly one entry, the shown page's checksum,
        // must remain after the job.
        assertEquals(Collections.singletonList(shown.checksum), Arrays.asList(StorageUtils.getStartPagesDir().list()));
    }

    @Test
    public void thePushSwitchRegistersTheDeviceWithTheServer() throws Exception {
        List<Boolean> switched = new ArrayList<>();
        // Registered on the EventBus through its public onEvent method, which records each status
        // change in order.
        Object settings = new Object() {
            public void onEvent(NotificationStatusChangedEvent event) {
                switched.add(event.isActivated());
            }
        };
        EventBus.getDefault().register(settings);
        try {
            PushMessagesDispatcher push = PushDispatcherInstanceHolder.Companion.pushMessagesDispatcher(RepositoryFactory.INSTANCE.obtainRepo());
            push.registerForPushMessages();
            drainRequests();
            assertTrue(Preferences.notificationsActivated());
            // The server's record for this device must hold the token that the app stored when it
            // registered.
            assertEquals(Preferences.getFirebaseInstanceId(), registration().get("token"));
            push.unRegisterForPushMessages();
            drainRequests();
            assertEquals(false, registration().get("registered"));
            // Registering posts true and unregistering posts false, in that order.
            assertEquals(Arrays.asList(true, false), switched);
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the default bus.
            EventBus.getDefault().unregister(settings);
        }
    }

    private Map<?, ?> registration() throws Exception {
        // The server's push record for this device, read back as a JSON map through the app's
        // ObjectMapper.
        URL url = new URL(stub.baseUrl() + "api/push/" + SyneniaReaderApplication.getDeviceUuidString());
        return ObjectMappersKt.getObjectMapper().readValue(url, Map.class);
    }

    @Test
    public void aStoppedServerGivesTheNoInternetCause() {
        // Synchronized, so that an event posted from a thread other than the test's does not race
        // with the reads below.
        List<NoInternetCause> posted = Collections.synchronizedList(new ArrayList<>());
        Object startPage = new Object() {
            public void onEvent(NoInternetConnectionEvent event) {
                posted.add(event.cause);
            }
        };
        EventBus.getDefault().register(startPage);
        try {
            stub.stop();
            DataResult<List<Title>> result = TitleManagerImpl.getInstance().loadTitles().blockingFirst();
            // The failed load's error maps to NO_INTERNET, and exactly one event with that cause
            // was posted.
            assertEquals(NoInternetCause.NO_INTERNET, NoInternetCause.fromError(result.error));
            assertEquals(Collections.singletonList(NoInternetCause.NO_INTERNET), posted);
        } finally {
            EventBus.getDefault().unregister(startPage);
        }
    }
}
