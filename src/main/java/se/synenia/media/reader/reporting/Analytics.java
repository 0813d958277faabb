package se.synenia.media.reader.reporting;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function1;
import se.synenia.domain.consentmanagement.Cmp;
import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.ReplicaPage;
import se.synenia.domain.model.ReplicaSpread;
import se.synenia.domain.model.Title;
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.utils.DateUtils;
import se.synenia.media.reader.utils.IssueTitleFinder;
import se.synenia.media.reader.utils.Preferences;

import unnamed.ConfigurationProvider;
import unnamed.CrashReporter;
import unnamed.DefaultReporter;
import unnamed.Logger;
import unnamed.Reporter;
import unnamed.ReporterConfiguration;
import unnamed.ReporterType;
import unnamed.SupportedReporterConfiguration;
import unnamed.UnmatchedReporterTypeException;

/**
 * Manager class to report all analytics to external services
 */
public final class Analytics {

    /**
     * Stays null until init() runs. Calls that go through invokeReporterWithCrashlyticsWrapper
     * before then throw inside its try and are only logged and recorded, while
     * updateReportersCmpStatus has no such guard.
     */
    private static List<? extends Reporter> reporters;

    /**
     * Finds the slug if we have a title object or an empty slug
     * @param title the title
     * @return The slug or an empty string
     */
    private String getSlug(Title title) {
        // A null title gives "" so events carry an empty slug, never null.
        return title == null ? "" : title.getSlug();
    }

    /**
     * Finds the slug if we have an issue object or an empty slug
     * @param issue the issue
     * @return The slug or an empty string
     */
    private String getSlug(Issue issue) {
        // A null issue gives "" so events carry an empty slug, never null.
        return issue == null ? "" : issue.getSlug();
    }

    /**
     * Finds the slug of an article
     * @param article the article
     * @return The slug
     */
    private String getSlug(Article article) {
        // Unlike the other overloads there is no null check, so the caller must pass an article.
        return article.getSlug();
    }

    /**
     * Initializes and prepares the environment for analytics reporting
     * @param context to provide the context if needed
     * @param analyticsReporterConfiguration to configure which reporters we want
     */
    @JvmStatic
    public static void init(@NotNull Application context, @NotNull List<? extends ReporterConfiguration> analyticsReporterConfiguration) {
        INSTANCE.subscribeForCmpUpdates();
        INSTANCE.initReportersBasedOnConfig(context, analyticsReporterConfiguration);
    }

    /**
     * Sets up the analytics framework based on current configuration.
     * @param context to get our android context if needed
     * @param configurations specific for this particular build.
     */
    private void initReportersBasedOnConfig(Context context, List<? extends ReporterConfiguration> configurations) {
        // Unsupported configurations only cause a warning. The filter below drops them, so they
        // never get a reporter.
        if (!configurations.isEmpty() && configurations.stream()
                .anyMatch(c -> !(c instanceof SupportedReporterConfiguration))) {
            Logger.INSTANCE.warn("Found reporter configurations for non-supported reporters - is your flavour setup correct? ");
        }

        List<ReporterConfiguration> supportedConfigurations =
            configurations.stream().filter(c -> c instanceof SupportedReporterConfiguration)
                .collect(Collectors.toList());

        // One reporter per supported configuration
        List<Reporter> reportersConfigured = new ArrayList<>(supportedConfigurations.size());
        // Only the number of supported configurations matters here. Each becomes a plain
        // DefaultReporter and the configuration object itself is not passed on.
        reportersConfigured.addAll(
            supportedConfigurations.stream()
                .map(configuration -> new DefaultReporter())
                .collect(Collectors.toList())
        );
        // Replaces the list outright, so calling init again drops the earlier reporters. Each init
        // call also adds another consent subscription.
        reporters = reportersConfigured;

        // Reads Preferences each time it is asked rather than capturing the map now, so later
        // changes to the global event data are picked up.
        ConfigurationProvider configurationProvider = new ConfigurationProvider() {
            @NotNull
            @Override
            public Map<String, String> getGlobalEventData() {
                return Preferences.getGlobalEventData();
            }
        };

        // Consent is not set here. Reporters get it only when the consent module reports a status
        // change.
        reporters.forEach(r -> {
            r.setConfigurationProvider(configurationProvider);
        });
    }

    /**
     * Calls the reporter with the setup functions and then reports if a fatal exception occurs
     * @param action represents the action to perform on the reporters
     */
    private void invokeReporterWithCrashlyticsWrapper(Function1<? super Reporter, Unit> action) {
        // The try wraps the whole loop, so an exception from one reporter skips the reporters
        // after it for that event only. Every reporter is still used for later events.
        try {
            //noinspection ConstantConditions
            reporters.forEach(action::invoke);
        } catch (Exception e) {
            Logger.INSTANCE.error(e,"Error while sending analytics event");
            CrashReporter.getInstance().recordException(e);
        }
    }

    /**
     * Maps the different reporter types to the CMP features
     * @param reporterType to map to CMP features to check current user consent
     * @return CMP features
     */
    private Cmp.Feature mapReporterToCmpFeature(ReporterType reporterType) {
        switch (reporterType) {
            case MATOMO: {
                return Cmp.Feature.MATOMO_ANALYTICS;
            }
            case FIREBASE: {
                return Cmp.Feature.FIREBASE_ANALYTICS;
            }
            default: {
                // Any reporter type other than MATOMO or FIREBASE throws. Inside
                // updateReportersCmpStatus this ends the loop, so the remaining reporters keep
                // their previous consent.
                throw new UnmatchedReporterTypeException(1);
            }
        }
    }

    /**
     * Subscribes to any updates while runtime from the CMP module
     */
    @SuppressLint("CheckResult")
    private void subscribeForCmpUpdates() {
        ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges()
            .subscribe(it -> {
                // Any emission triggers a full refresh. The emitted value itself is ignored.
                INSTANCE.updateReportersCmpStatus();
            }, Logger.INSTANCE::error);
    }

    /**
     * Updates all reporters with the current user consent for each reporting type.
     */
    @SuppressWarnings("ConstantConditions")
    void updateReportersCmpStatus() {
        // Consent is looked up again per reporter on every status change, so a revoked feature is
        // pushed to its reporter on the next emission.
        reporters.forEach(r -> {
            ReporterType reporterType = r.getReporterType();
            r.updateConsent(
                ConsentManagementModuleHolder.hasConsentForFeature(mapReporterToCmpFeature(reporterType)),
                reporterType
            );
        });
    }

    /**
     * Reports the users opening of a title to any appropriate reporter.
     * @param context to be able to find the app context
     * @param titleId the titleId to send
     */
    @JvmStatic
    public static void sendTitleOpen(@Nullable Context context, int titleId) {
        Title title = TitleCache.getTitle(titleId);
        // A title missing from TitleCache means nothing is reported at all.
        if (title == null) return;

        INSTANCE.invokeReporterWithCrashlyticsWrapper(r -> {
            r.sendTitleOpen(
                new Reporter.TitleOpenEvent(String.valueOf(title.getId()), title.getSlug()));
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports the users opening of an article to any appropriate reporter.
     * @param context to be able to find the app context
     * @param issue the issue to send
     * @param article the article to send
     */
    @JvmStatic
    public static void sendArticleOpen(@Nullable Context context, @NotNull Issue issue, @Nullable Article article) {
        // Without an article there is nothing to report, so no event is sent.
        if (article == null) return;

        // The fields are built inside the lambda, so the title lookup runs once per reporter. A
        // title that cannot be found yields an empty slug rather than null.
        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            String titleId = String.valueOf(issue.getTitleId());
            String titleSlug = INSTANCE.getSlug(IssueTitleFinder.INSTANCE.getAndSaveTitleForIssue(issue));
            String issueId = issue.getId();
            String issueSlug = INSTANCE.getSlug(issue);
            String articleId = String.valueOf(article.getId());
            String articleExternalId = article.getExternalId();
            String articleTitle = article.getName();
            String articleSlug = INSTANCE.getSlug(article);
            String articleSectionSlug = article.getSectionSlug();
            reporter.sendArticleOpen(
                new Reporter.ArticleOpenEvent(
                    titleId,
                    titleSlug,
                    issueId,
                    issueSlug,
                    articleId,
                    articleExternalId,
                    articleTitle,
                    articleSlug,
                    articleSectionSlug
                )
            );
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports the users opening of an external url and send any info about the origin to any
     * appropriate reporter.
     * @param context to be able to find the app context
     * @param issue origin issue where the url was opened
     * @param url to be opened
     */
    @JvmStatic
    public static void sendExternalUrlOpen(@Nullable Context context, @Nullable Issue issue, @NotNull String url) {
        // Without an issue the event carries only the url, and its other fields are null instead
        // of empty strings.
        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            reporter.sendExternalUrlOpen(
                issue != null ?
                    new Reporter.ExternalUrlOpenEvent(
                        url,
                        String.valueOf(issue.getTitleId()),
                        issue.getId(),
                        INSTANCE.getSlug(IssueTitleFinder.INSTANCE.getAndSaveTitleForIssue(issue)),
                        INSTANCE.getSlug(issue)
                    ) :
                    new Reporter.ExternalUrlOpenEvent(url, null, null, null, null)
            );
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports the users favoriting of a title to any appropriate reporter.
     * @param context to be able to find the app context
     * @param title the title to send
     */
    @JvmStatic
    public static void sendFavoriteTitleAdd(@Nullable Context context, @NotNull Title title) {
        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            reporter.sendFavoriteTitleAdd(
                new Reporter.TitleFavoriteEvent(String.valueOf(title.getId()), INSTANCE.getSlug(title)));
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports the users removal of a favorited title to any appropriate reporter.
     * @param context to be able to find the app context
     * @param title the title to send
     */
    @JvmStatic
    public static void sendFavoriteTitleRemove(@Nullable Context context, @NotNull Title title) {
        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            reporter.sendFavoriteTitleRemove(
                new Reporter.TitleFavoriteEvent(String.valueOf(title.getId()), INSTANCE.getSlug(title)));
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports that an interstitial was displayed.
     * @param context to be able to find the app context
     * @param interstitialData the interstitial data with its uid and name
     */
    @JvmStatic
    public static void sendInterstitialDisplayed(@Nullable Context context, @NotNull Bundle interstitialData) {
        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            // A missing key and a null value both become "", so the event never holds a null uid
            // or name.
            String uid = interstitialData.containsKey("uid") ? interstitialData.getString("uid") : "";
            uid = uid != null ? uid : "";
            String name = interstitialData.containsKey("name") ? interstitialData.getString("name") : "";
            name = name != null ? name : "";

            reporter.sendInterstitialDisplayed(new Reporter.InterstitialDisplayedEvent(uid, name));
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports that the user started viewing a replicaPage to any appropriate reporter.
     * @param context to be able to find the app context
     * @param issue the issue to send
     * @param replicaPage the replicaPage to send
     */
    @JvmStatic
    public static void sendReplicaPageOpen(@Nullable Context context, @NotNull Issue issue, @Nullable ReplicaPage replicaPage) {
        if (replicaPage == null) return;

        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            // Looked up per reporter. Any exception from the lookup or from getPartSlug lands in
            // the wrapper's catch.
            ReplicaSpread replicaSpread = issue.getReplicaSpreadByPage(replicaPage);
            String titleId = String.valueOf(issue.getTitleId());
            String titleSlug = INSTANCE.getSlug(IssueTitleFinder.INSTANCE.getAndSaveTitleForIssue(issue));
            String issueId = issue.getId();
            String issueSlug = INSTANCE.getSlug(issue);
            int pageNumber = replicaPage.getPageNumber();
            String partSlug = replicaSpread.getPartSlug();
            String mediumDateStamp = DateUtils.toMediumDateStamp(issue.getPublicationDate());
            reporter.sendReplicaPageOpen(
                new Reporter.ReplicaPageOpenEvent(
                    titleId,
                    titleSlug,
                    issueId,
                    issueSlug,
                    pageNumber,
                    partSlug,
                    mediumDateStamp
                )
            );
            return Unit.INSTANCE;
        });
    }

    /**
     * Report that user has requested titlesOverview
     */
    @JvmStatic
    public static void sendTitlesOverviewOpen() {
        INSTANCE.invokeReporterWithCrashlyticsWrapper(reporter -> {
            reporter.sendTitlesOverviewOpen();
            return Unit.INSTANCE;
        });
    }

    /**
     * All static entry points go through this single instance.
     */
    @NotNull
    public static final Analytics INSTANCE = new Analytics();

    private Analytics() { }
}
