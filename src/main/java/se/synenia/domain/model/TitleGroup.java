package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A named group of titles, in the order of its title ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TitleGroup {
    @JsonProperty("id")
    public int id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("title_ids")
    public List<Integer> titleIds;

    public enum TitleType {
        all, main, insert
    }
}
