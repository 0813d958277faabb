package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A title's layout template, kept with the issue it is read with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateInfo {
    @JsonProperty("id")
    public String id;
    @JsonProperty("name")
    public String name;
}
