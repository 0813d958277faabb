/*
 * Jackson reads the server's fields and this device's state flags from one JSON form. Title, issue
 * id, name, date, cover and free are only read. Purchase and download state have setters, so they
 * can change after the list arrives. The identifier is rebuilt from titleId and issueId on each
 * call.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * What the issue lists know of an issue: the server's part, and what this device holds of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueInfo {
    @JsonProperty("title_id")
    private int titleId;
    @JsonProperty("issue_id")
    private String issueId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("publication_date")
    private Date publicationDate;
    @JsonProperty("cover")
    private String cover;
    @JsonProperty("free")
    private boolean free;
    @JsonProperty("purchased")
    private boolean purchased;
    /**
     * Media and text each have their own download flag, so an issue may hold its text without its
     * media.
     */
    @JsonProperty("available_offline")
    private boolean availableOffline;
    @JsonProperty("media_downloaded")
    private boolean mediaDownloaded;
    @JsonProperty("text_downloaded")
    private boolean textDownloaded;
    @JsonProperty("downloaded_date")
    private Date downloadedDate;

    @JsonIgnore
    public IssueIdentifier getIdentifier() {
        return new IssueIdentifier(titleId, issueId);
    }

    public int getTitleId() {
        return titleId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getName() {
        return name;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    /**
     * The media id of the cover image.
     */
    public String getCover() {
        return cover;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isAvailableOffline() {
        return availableOffline;
    }

    public void setAvailableOffline(boolean availableOffline) {
        this.availableOffline = availableOffline;
    }

    public boolean isMediaDownloaded() {
        return mediaDownloaded;
    }

    public void setMediaDownloaded(boolean mediaDownloaded) {
        this.mediaDownloaded = mediaDownloaded;
    }

    public boolean isTextDownloaded() {
        return textDownloaded;
    }

    public void setTextDownloaded(boolean textDownloaded) {
        this.textDownloaded = textDownloaded;
    }

    public Date getDownloadedDate() {
        return downloadedDate;
    }

    public void setDownloadedDate(Date downloadedDate) {
        this.downloadedDate = downloadedDate;
    }
}
