package se.synenia.domain.model;

import java.util.Objects;

/**
 * A media file of an issue (an image, a page, an audio clip), fetched by its id.
 */
public class Media {
    private final String id;
    private final String mimeType;
    private final long size;

    public Media(String id, String mimeType, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Media)) return false;
        Media media = (Media) o;
        return size == media.size && Objects.equals(id, media.id) && Objects.equals(mimeType, media.mimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, mimeType, size);
    }
}
