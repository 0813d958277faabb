package se.synenia.domain.model.archive;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where a hit stands on a replica page, as fractions of the page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplicaPageBox {
    @JsonProperty("x")
    public float x;
    @JsonProperty("y")
    public float y;
    @JsonProperty("width")
    public float width;
    @JsonProperty("height")
    public float height;
}
