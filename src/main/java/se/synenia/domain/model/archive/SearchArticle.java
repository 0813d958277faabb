/*
 * An article hit from archive search. Its id is a string, unlike the int id of Article.
 */
package se.synenia.domain.model.archive;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchArticle {
    @JsonProperty("id")
    public String id;
    @JsonProperty("name")
    public String name;
}
