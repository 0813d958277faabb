package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite titles stored on the server for the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteTransferList {
    @JsonProperty("title_ids")
    public List<Integer> titleIds = new ArrayList<>();
}
