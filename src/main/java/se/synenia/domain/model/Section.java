/*
 * A group of articles with a name and a colour. Issue finds sections by exact slug match and opens
 * each new one with a section page.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Section {
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("name")
    private String name;
    @JsonProperty("color")
    private String color;

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    /**
     * "#RRGGBB", or null for the default colour.
     */
    public String getColor() {
        return color;
    }
}
