/*
 * The contract comes with the event classes passed to it. Each event holds immutable public
 * fields. Its toString gives a space-separated line that starts with the event name, and
 * DefaultReporter records that line as it is. Most toString methods print only some of their
 * fields, so fields left out, such as most slugs, reach a recorded line only if a reporter reads
 * them directly.
 */
package unnamed;

/**
 * An analytics reporter: it is told the user's consent for its type, and sends the app's events
 * while it has that consent.
 */
public interface Reporter {
    void setConfigurationProvider(ConfigurationProvider provider);

    ReporterType getReporterType();

    /**
     * DefaultReporter ignores a call whose type is not its own, so calls for other types leave its
     * consent unchanged.
     */
    void updateConsent(boolean hasConsent, ReporterType type);

    void sendTitleOpen(TitleOpenEvent event);

    void sendArticleOpen(ArticleOpenEvent event);

    void sendExternalUrlOpen(ExternalUrlOpenEvent event);

    /**
     * The same event class serves both add and remove; DefaultReporter tells them apart by
     * appending " added" or " removed".
     */
    void sendFavoriteTitleAdd(TitleFavoriteEvent event);

    void sendFavoriteTitleRemove(TitleFavoriteEvent event);

    void sendInterstitialDisplayed(InterstitialDisplayedEvent event);

    void sendReplicaPageOpen(ReplicaPageOpenEvent event);

    void sendTitlesOverviewOpen();

    /**
     * Classes nested in an interface are implicitly public and static, so callers create them as
     * new Reporter.TitleOpenEvent(...).
     */
    final class TitleOpenEvent {
        public final String titleId;
        public final String titleSlug;

        public TitleOpenEvent(String titleId, String titleSlug) {
            this.titleId = titleId;
            this.titleSlug = titleSlug;
        }

        @Override
        public String toString() {
            // For example, id "7" and slug "news" give "title_open 7 news"; a null field prints as
            // "null".
            return "title_open " + titleId + " " + titleSlug;
        }
    }

    final class ArticleOpenEvent {
        public final String titleId, titleSlug, issueId, issueSlug, articleId, articleExternalId, articleTitle, articleSlug, articleSectionSlug;

        public ArticleOpenEvent(String titleId, String titleSlug, String issueId, String issueSlug, String articleId,
                String articleExternalId, String articleTitle, String articleSlug, String articleSectionSlug) {
            this.titleId = titleId;
            this.titleSlug = titleSlug;
            this.issueId = issueId;
            this.issueSlug = issueSlug;
            this.articleId = articleId;
            this.articleExternalId = articleExternalId;
            this.articleTitle = articleTitle;
            this.articleSlug = articleSlug;
            this.articleSectionSlug = articleSectionSlug;
        }

        @Override
        public String toString() {
            // Only four of the nine fields are printed, for example "article_open 7 i-3 a9 Big
            // news". The article title may contain spaces, so the line cannot be split back into
            // fields on spaces.
            return "article_open " + titleId + " " + issueId + " " + articleId + " " + articleTitle;
        }
    }

    final class ExternalUrlOpenEvent {
        public final String url, titleId, issueId, titleSlug, issueSlug;

        public ExternalUrlOpenEvent(String url, String titleId, String issueId, String titleSlug, String issueSlug) {
            this.url = url;
            this.titleId = titleId;
            this.issueId = issueId;
            this.titleSlug = titleSlug;
            this.issueSlug = issueSlug;
        }

        @Override
        public String toString() {
            // Only url and issueId are printed; titleId and both slugs are left out.
            return "external_url_open " + url + " " + issueId;
        }
    }

    final class TitleFavoriteEvent {
        public final String titleId;
        public final String titleSlug;

        public TitleFavoriteEvent(String titleId, String titleSlug) {
            this.titleId = titleId;
            this.titleSlug = titleSlug;
        }

        @Override
        public String toString() {
            // No add or remove word is printed here; the reporter's send method adds it.
            return "title_favorite " + titleId + " " + titleSlug;
        }
    }

    final class InterstitialDisplayedEvent {
        public final String uid;
        public final String name;

        public InterstitialDisplayedEvent(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }

        @Override
        public String toString() {
            // Prints both fields, for example "interstitial_displayed u1 Welcome".
            return "interstitial_displayed " + uid + " " + name;
        }
    }

    final class ReplicaPageOpenEvent {
        public final String titleId, titleSlug, issueId, issueSlug;
        public final int pageNumber;
        public final String partSlug, publicationDate;

        public ReplicaPageOpenEvent(String titleId, String titleSlug, String issueId, String issueSlug, int pageNumber,
                String partSlug, String publicationDate) {
            this.titleId = titleId;
            this.titleSlug = titleSlug;
            this.issueId = issueId;
            this.issueSlug = issueSlug;
            this.pageNumber = pageNumber;
            this.partSlug = partSlug;
            this.publicationDate = publicationDate;
        }

        @Override
        public String toString() {
            // The int pageNumber is printed as a number: page 4 of part "a" in issue "i-3" gives
            // "replica_page_open i-3 4 a".
            return "replica_page_open " + issueId + " " + pageNumber + " " + partSlug;
        }
    }
}
