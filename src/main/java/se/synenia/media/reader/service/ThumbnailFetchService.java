package se.synenia.media.reader.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.Media;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.StorageUtils;

/**
 * Fetches an issue's image off the main thread: from the device when the issue is downloaded,
 * else from the server into the issue's media folder. Each fetch hands over a new Bitmap.
 */
public final class ThumbnailFetchService {
    public interface BitmapListener {
        void onThumbnailFetched(IssueIdentifier issueIdentifier, String mediaId, Bitmap bitmap);

        void onThumbnailFetchFailed(IssueIdentifier issueIdentifier);
    }

    private ThumbnailFetchService() {
    }

    public static void fetchThumbnail(IssueIdentifier issueIdentifier, Media media, BitmapListener listener) {
        Dispatch.async.bg(() -> {
            File file = StorageUtils.getMediaFile(issueIdentifier, media.getId());
            if (!file.isFile()) {
                RepositoryFactory.INSTANCE.obtainRepo().downloadMedia(media.getId(), file);
            }
            Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (bitmap != null) {
                listener.onThumbnailFetched(issueIdentifier, media.getId(), bitmap);
            } else {
                listener.onThumbnailFetchFailed(issueIdentifier);
            }
        });
    }
}
