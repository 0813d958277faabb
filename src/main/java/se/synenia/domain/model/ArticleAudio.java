package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleAudio {
    @JsonProperty("url")
    private String url;
    @JsonProperty("duration")
    private Integer duration;

    public String getUrl() {
        return url;
    }

    /**
     * In seconds; null when the server does not know it.
     */
    public Integer getDuration() {
        return duration;
    }
}
