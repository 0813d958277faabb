package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A publication title as the server describes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Title {
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("type")
    private String type;
    @JsonProperty("locale")
    private String locale;
    @JsonProperty("article_sharing_allowed")
    private boolean articleSharingAllowed;
    @JsonProperty("cover")
    private String cover;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * "standard" for a main title, "insert" for a supplement.
     */
    public String getType() {
        return type;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isArticleSharingAllowed() {
        return articleSharingAllowed;
    }

    /**
     * The media id of the title's cover image.
     */
    public String getCover() {
        return cover;
    }

    @Override
    public String toString() {
        return "Title{id=" + id + ", name='" + name + "'}";
    }
}
