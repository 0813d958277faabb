/*
 * One printed page of a replica spread. Issue finds a page's spread by pageNumber alone and takes
 * the first spread with that number.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplicaPage {
    @JsonProperty("page_number")
    private int pageNumber;
    @JsonProperty("image")
    private String image;

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * The media id of the page's image.
     */
    public String getImage() {
        return image;
    }
}
