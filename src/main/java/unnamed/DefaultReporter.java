package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics backends (Matomo, Firebase), which are not part of this build. It
 * keeps the consent it is given and, only while it has consent, logs each event with the global
 * event data and keeps it in {@link #sentEvents}, where a run can read what would have been sent.
 */
public class DefaultReporter implements Reporter {
    public static final List<String> sentEvents = Collections.synchronizedList(new ArrayList<>());

    private ConfigurationProvider configurationProvider;
    private volatile boolean hasConsent;

    @Override
    public void setConfigurationProvider(ConfigurationProvider provider) {
        configurationProvider = provider;
    }

    @Override
    public ReporterType getReporterType() {
        return ReporterType.MATOMO;
    }

    @Override
    public void updateConsent(boolean hasConsent, ReporterType type) {
        if (type == getReporterType()) {
            this.hasConsent = hasConsent;
        }
    }

    private void send(Object event) {
        if (!hasConsent) {
            return;
        }
        Map<String, String> global = configurationProvider == null ? null : configurationProvider.getGlobalEventData();
        String line = event + (global == null || global.isEmpty() ? "" : " " + global);
        sentEvents.add(line);
        Logger.INSTANCE.info("Analytics: " + line);
    }

    @Override
    public void sendTitleOpen(TitleOpenEvent event) {
        send(event);
    }

    @Override
    public void sendArticleOpen(ArticleOpenEvent event) {
        send(event);
    }

    @Override
    public void sendExternalUrlOpen(ExternalUrlOpenEvent event) {
        send(event);
    }

    @Override
    public void sendFavoriteTitleAdd(TitleFavoriteEvent event) {
        send(event + " added");
    }

    @Override
    public void sendFavoriteTitleRemove(TitleFavoriteEvent event) {
        send(event + " removed");
    }

    @Override
    public void sendInterstitialDisplayed(InterstitialDisplayedEvent event) {
        send(event);
    }

    @Override
    public void sendReplicaPageOpen(ReplicaPageOpenEvent event) {
        send(event);
    }

    @Override
    public void sendTitlesOverviewOpen() {
        send("titles_overview_open");
    }
}
