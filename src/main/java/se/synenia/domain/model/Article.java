package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One article of an issue: its text as a document that follows its schema, and its optional audio.
 * A child article (a short article, a part) names its parent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article {
    @JsonProperty("id")
    private int id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("name")
    private String name;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("external_id")
    private String externalId;
    @JsonProperty("section_slug")
    private String sectionSlug;
    @JsonProperty("parent_id")
    private Integer parentId;
    @JsonProperty("short")
    private boolean shortArticle;
    @JsonProperty("document_schema")
    private String documentSchema;
    @JsonProperty("document")
    private Object document;
    @JsonProperty("audio")
    private ArticleAudio audio;
    @JsonProperty("image")
    private ImageData imageData;

    public int getId() {
        return id;
    }

    /**
     * "article", "part", "teaser" and the like.
     */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSectionSlug() {
        return sectionSlug;
    }

    public Integer getParentId() {
        return parentId;
    }

    public boolean isShortArticle() {
        return shortArticle;
    }

    public String getDocumentSchema() {
        return documentSchema;
    }

    /**
     * The article's document as read from JSON: maps, lists and values.
     */
    public Object getDocument() {
        return document;
    }

    public boolean hasAudio() {
        return audio != null;
    }

    public ArticleAudio getAudio() {
        return audio;
    }

    public ImageData getImageData() {
        return imageData;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Article && ((Article) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ImageData {
        @JsonProperty("hash")
        private String hash;

        public String getHash() {
            return hash;
        }
    }
}
