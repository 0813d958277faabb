/*
 * Names one issue by a numeric title id and a string issue id. Jackson fills it from the JSON keys
 * title_id and issue_id, ignoring other keys, and Android moves it through a Parcel. Equality and
 * hashing read both fields, which the set methods can change, so an instance must not be changed
 * while it is a key in a hash-based collection.
 */
package se.synenia.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;


@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueIdentifier implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so it depends on that constructor reading
     * fields in the same order writeToParcel writes them.
     */
    public static final Creator<IssueIdentifier> CREATOR = new Creator<IssueIdentifier>() {
        @Override
        public IssueIdentifier createFromParcel(Parcel in) {
            return new IssueIdentifier(in);
        }

        @Override
        public IssueIdentifier[] newArray(int size) {
            return new IssueIdentifier[size];
        }
    };
    @JsonProperty("title_id")
    private int mTitleId;
    @JsonProperty("issue_id")
    private String mIssueId;

    public IssueIdentifier() {
        mTitleId = 0;
        mIssueId = null;
    }

    /**
     * Reads the int before the string, the same order writeToParcel writes; swapping the order on
     * either side would misread both fields.
     */
    public IssueIdentifier(Parcel in) {
        mTitleId = in.readInt();
        mIssueId = in.readString();
    }

    public IssueIdentifier(int titleId, String issueId) {
        mTitleId = titleId;
        mIssueId = issueId;
    }

    /**
     * Integer.parseInt turns "42" into 42 and throws NumberFormatException for null, empty or
     * non-numeric text, so no object is made.
     */
    public IssueIdentifier(String titleId, String issueId) {
        mTitleId = Integer.parseInt(titleId);
        mIssueId = issueId;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IssueIdentifier that = (IssueIdentifier) o;
        // Objects.equals lets two null issue ids match.
        return mTitleId == that.mTitleId && Objects.equals(mIssueId, that.mIssueId);
    }

    @Override public int describeContents() {
        return 0;
    }

    public String getIssueId() {
        return mIssueId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    @Override public int hashCode() {
        return Objects.hash(mTitleId, mIssueId);
    }

    public void set(int titleId, String issueId) {
        setTitleId(titleId);
        setIssueId(issueId);
    }

    public void set(String titleId, String issueId) {
        setTitleId(titleId);
        setIssueId(issueId);
    }

    public void set(IssueIdentifier issueIdentifier) {
        setTitleId(issueIdentifier.getTitleId());
        setIssueId(issueIdentifier.getIssueId());
    }

    public void setIssueId(String issueId) {
        mIssueId = issueId;
    }

    public void setTitleId(int titleId) {
        mTitleId = titleId;
    }

    public void setTitleId(String titleId) {
        mTitleId = Integer.parseInt(titleId);
    }

    @Override public String toString() {
        // Prints, for example, IssueId(7, abc).
        return new StringBuilder("IssueId(").append(mTitleId).append(", ").append(mIssueId).append(")").toString();
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTitleId);
        out.writeString(mIssueId);
    }
}
