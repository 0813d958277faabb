package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A web tab from the app config: its name and URL, each a localized key with a default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomTab {
    @JsonProperty("name_key")
    public String nameKey;
    @JsonProperty("default_name")
    public String defaultName;
    @JsonProperty("url_key")
    public String urlKey;
    @JsonProperty("default_url")
    public String defaultUrl;
    @JsonProperty("extra_http_headers")
    private List<String> extraHttpHeaders = new ArrayList<>();

    /**
     * The names of the headers the web page is sent.
     */
    public List<String> getExtraHttpHeaders() {
        return extraHttpHeaders;
    }
}
