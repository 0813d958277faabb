/*
 * Jackson fills the sections, articles and replica spreads from JSON. createPages turns the
 * top-level articles into two page lists, built together on first use by getPages and then cached.
 * Child articles are found through their parent id. Lookups by id or slug scan the lists in order
 * and return the first match. Replica spreads map articles and page numbers to the spread that
 * shows them. The template list is kept alongside and is set through setTemplateInfoList.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The content of one issue: sections, articles (top-level ones are reader pages, the others are
 * children of a parent article) and the replica spreads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Issue {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title_id")
    private int titleId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("publication_date")
    private Date publicationDate;
    @JsonProperty("shareable")
    private boolean shareable;
    /**
     * Stays ARTICLE when the JSON has no reading_mode key.
     */
    @JsonProperty("reading_mode")
    private ReadingMode readingMode = ReadingMode.ARTICLE;
    @JsonProperty("sections")
    private List<Section> sections = new ArrayList<>();
    @JsonProperty("articles")
    private List<Article> articles = new ArrayList<>();
    @JsonProperty("replica_spreads")
    private List<ReplicaSpread> replicaSpreads = new ArrayList<>();

    /**
     * Starts empty, so getTemplateInfoList returns a list before any set.
     */
    private List<TemplateInfo> templateInfoList = Collections.emptyList();
    /**
     * Both lists are null until createPages runs. getPages takes a null pagesWithSections to mean
     * that neither list is built.
     */
    private List<PageInfo> pagesWithSections;
    private List<PageInfo> articlePages;

    public String getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public IssueIdentifier getIdentifier() {
        return new IssueIdentifier(titleId, id);
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public boolean isShareable() {
        return shareable;
    }

    public ReadingMode getReadingMode() {
        return readingMode;
    }

    public List<Section> getSections() {
        return sections;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public List<ReplicaSpread> getReplicaSpreads() {
        return replicaSpreads;
    }

    public boolean hasReplica() {
        return !replicaSpreads.isEmpty();
    }

    public void setTemplateInfoList(List<TemplateInfo> templateInfoList) {
        this.templateInfoList = templateInfoList;
    }

    public List<TemplateInfo> getTemplateInfoList() {
        return templateInfoList;
    }

    /**
     * Builds the reader pages: each top-level article in order; in the list that includes them, a
     * section page opens each section after the first.
     */
    public void createPages() {
        List<PageInfo> withSections = new ArrayList<>();
        List<PageInfo> withoutSections = new ArrayList<>();
        // Holds the slug of the previous top-level article's section. It starts null, so the first
        // section gets no section page.
        String currentSection = null;
        for (Article article : articles) {
            // Only articles without a parent become pages.
            if (article.getParentId() != null) {
                continue;
            }
            // An article whose slug matches no section gets a page with a null section.
            Section section = getSection(article.getSectionSlug());
            // With articles A and B in "news" and C in "sport", withSections becomes A0, B1, sport
            // page 2, C3, and withoutSections becomes A0, B1, C2.
            if (section != null && currentSection != null && !section.getSlug().equals(currentSection)) {
                withSections.add(new PageInfo(new Page(null, section), withSections.size()));
            }
            // An article with no section resets this to null, so the next sectioned article gets
            // no section page either.
            currentSection = section == null ? null : section.getSlug();
            // The position is the list size before the add, so it equals the page's index in that
            // list. Section pages shift later positions only in withSections.
            withSections.add(new PageInfo(new Page(article, section), withSections.size()));
            withoutSections.add(new PageInfo(new Page(article, section), withoutSections.size()));
        }
        pagesWithSections = withSections;
        articlePages = withoutSections;
    }

    /**
     * Builds both lists on the first call. Later changes to the article list show only after
     * createPages is called again.
     */
    public List<PageInfo> getPages(boolean includeSections) {
        if (pagesWithSections == null) {
            createPages();
        }
        return includeSections ? pagesWithSections : articlePages;
    }

    /**
     * The pages that show the article, from the page list of the issue's reading mode (section
     * pages are left out in replica mode).
     */
    public List<PageInfo> getArticlePages(int articleId) {
        List<PageInfo> pages = new ArrayList<>();
        // The PageInfo positions returned index the same list that was asked for here. A child
        // article has no pages, so the result for it is empty.
        for (PageInfo page : getPages(readingMode != ReadingMode.REPLICA)) {
            if (page.getPage().isArticle() && page.getPage().getArticle().getId() == articleId) {
                pages.add(page);
            }
        }
        return pages;
    }

    public List<Article> getChildArticles(int articleId, Predicate<Article> filter) {
        List<Article> children = new ArrayList<>();
        for (Article article : articles) {
            Integer parent = article.getParentId();
            // The null check comes first, so unboxing parent cannot throw. The filter is only
            // asked about children of articleId.
            if (parent != null && parent == articleId && filter.test(article)) {
                children.add(article);
            }
        }
        return children;
    }

    /**
     * Returns null when no article has the id.
     */
    public Article getArticle(int articleId) {
        for (Article article : articles) {
            if (article.getId() == articleId) {
                return article;
            }
        }
        return null;
    }

    /**
     * The article itself carries its image data.
     */
    public Article getArticleInfo(int articleId) {
        return getArticle(articleId);
    }

    /**
     * A null slug matches nothing, because equals(null) is false, so the result is null.
     */
    public Section getSection(String slug) {
        for (Section section : sections) {
            if (section.getSlug().equals(slug)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Index of the first spread that prints the article, or 0 when none does.
     */
    public int getReplicaSpreadIndexByArticleId(int articleId) {
        // A miss returns 0, so it lands on the first spread, just like a hit there.
        for (int i = 0; i < replicaSpreads.size(); i++) {
            if (replicaSpreads.get(i).getArticleIds().contains(articleId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Matching is by page number, not by object, so a page built elsewhere still finds its spread.
     * The first spread holding that number wins, and null means none does.
     */
    public ReplicaSpread getReplicaSpreadByPage(ReplicaPage page) {
        for (ReplicaSpread spread : replicaSpreads) {
            for (ReplicaPage candidate : spread.getPages()) {
                if (candidate.getPageNumber() == page.getPageNumber()) {
                    return spread;
                }
            }
        }
        return null;
    }
}
