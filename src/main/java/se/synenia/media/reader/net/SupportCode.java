package se.synenia.media.reader.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The code support gives out for a device report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportCode {
    @JsonProperty("code")
    private String code;

    public String getCode() {
        return code;
    }
}
