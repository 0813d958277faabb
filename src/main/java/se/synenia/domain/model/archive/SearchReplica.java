/*
 * The replica page of a search hit. pageNumber stays 0 when the JSON leaves it out.
 */
package se.synenia.domain.model.archive;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchReplica {
    @JsonProperty("page_number")
    public int pageNumber;
}
