/*
 * The lists start empty when the JSON leaves them out, so Issue iterates them without null checks.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Facing replica pages, with the ids of the articles printed on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplicaSpread {
    @JsonProperty("part_slug")
    private String partSlug;
    @JsonProperty("pages")
    private List<ReplicaPage> pages = new ArrayList<>();
    /**
     * Issue searches these ids to choose the spread for an article. When an article is in several
     * spreads, the first one wins.
     */
    @JsonProperty("article_ids")
    private List<Integer> articleIds = new ArrayList<>();

    public String getPartSlug() {
        return partSlug;
    }

    public List<ReplicaPage> getPages() {
        return pages;
    }

    public List<Integer> getArticleIds() {
        return articleIds;
    }
}
