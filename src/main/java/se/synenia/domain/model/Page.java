package se.synenia.domain.model;

/**
 * One reader page: an article, or the opening page of a section.
 */
public class Page {
    private final Article article;
    private final Section section;

    public Page(Article article, Section section) {
        this.article = article;
        this.section = section;
    }

    public Article getArticle() {
        return article;
    }

    public boolean isArticle() {
        return article != null;
    }

    public Section getSection() {
        return section;
    }
}
