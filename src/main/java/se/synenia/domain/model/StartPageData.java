package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The start page: the latest issues, and the checksum that tells one version from the next.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPageData {
    @JsonProperty("checksum")
    public String checksum;
    @JsonProperty("issues")
    public List<IssueInfo> issues = new ArrayList<>();
}
