/*
 * Holds one archive search hit. It carries text snippets and references to the issue, section,
 * replica page, article and title the hit was found in. It also holds boxes marking the hit on a
 * page and optional media. Equality and hashing cover the text and location fields but not the
 * replica, hit boxes or media. getIssueIdentifier builds an issue key from the title and issue
 * references.
 */
package se.synenia.domain.model.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.Media;


public class ArchiveSearchEntry {
    private String description;
    private String excerpt;
    private String headline;
    private String type;
    private SearchIssue issue;
    private SearchSection section;
    private SearchReplica replica;
    private SearchArticle article;
    private SearchTitle title;
    private List<ReplicaPageBox> hitBoxes;
    private Media media;

    /**
     * This form leaves every field null, hitBoxes included, so getHitBoxes can then return null.
     */
    public ArchiveSearchEntry() {
    }

    public ArchiveSearchEntry(String description,
                              String excerpt,
                              String headline,
                              String type,
                              SearchIssue issue,
                              SearchSection section,
                              SearchReplica replica,
                              SearchArticle article,
                              SearchTitle title,
                              List<ReplicaPageBox> hitBoxes,
                              Media media) {
        this.description = description;
        this.excerpt = excerpt;
        this.headline = headline;
        this.type = type;
        this.issue = issue;
        this.section = section;
        this.replica = replica;
        this.article = article;
        this.title = title;
        this.media = media;

        // A null hit-box list is replaced by an empty one, so entries built this way never return
        // null from getHitBoxes.
        this.hitBoxes = hitBoxes != null ? hitBoxes : new ArrayList<>();
    }

    public String getDescription() {
        return description;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getHeadline() {
        return headline;
    }

    public String getType() {
        return type;
    }

    public SearchIssue getIssue() {
        return issue;
    }

    public SearchSection getSection() {
        return section;
    }

    public SearchReplica getReplica() {
        return replica;
    }

    public SearchArticle getArticle() {
        return article;
    }

    public SearchTitle getTitle() {
        return title;
    }

    public List<ReplicaPageBox> getHitBoxes() {
        // Returns the stored list itself, so changes made through it alter this entry.
        return hitBoxes;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArchiveSearchEntry that = (ArchiveSearchEntry) o;
        // replica, hitBoxes and media are not compared, so two hits that differ only in page boxes
        // or media count as equal.
        return Objects.equals(description, that.description) &&
                Objects.equals(excerpt, that.excerpt) &&
                Objects.equals(headline, that.headline) &&
                Objects.equals(type, that.type) &&
                Objects.equals(issue, that.issue) &&
                Objects.equals(title, that.title) &&
                Objects.equals(article, that.article) &&
                Objects.equals(section, that.section);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares (title is not hashed), so equal
        // entries still hash alike.
        return Objects.hash(description, excerpt, headline, type, issue, section, article);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ArchiveSearchResult{description='");
        builder.append(description).append('\'').append(", excerpt='");
        builder.append(excerpt).append('\'').append(", headline='");
        builder.append(headline).append('\'').append(", type='");
        builder.append(type).append('\'').append(", issue=");
        return builder.append(issue)
                .append(", section=").append(section)
                .append(", article=").append(article)
                .append(", title=").append(title)
                .append('}')
                .toString();
    }

    /**
     * Needs both title and issue to be set, and throws NullPointerException otherwise. The key
     * pairs the title's id with the issue's id.
     */
    public IssueIdentifier getIssueIdentifier() {
        return new IssueIdentifier(title.getId(), issue.getId());
    }
}
