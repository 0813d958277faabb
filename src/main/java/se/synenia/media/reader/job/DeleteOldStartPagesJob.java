/*
 * Removes every entry of the start-pages directory except the one named exactly by the kept
 * checksum. execute queues run on ApiRequestHandler's single background thread, behind earlier
 * requests.
 */
package se.synenia.media.reader.job;

import java.io.File;

import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.utils.StorageUtils;

/**
 * Deletes the stored start pages other than the one with the given checksum.
 */
public class DeleteOldStartPagesJob implements Runnable {
    private final String keepChecksum;

    public DeleteOldStartPagesJob(String keepChecksum) {
        this.keepChecksum = keepChecksum;
    }

    public void execute() {
        ApiRequestHandler.postRequest(this);
    }

    @Override
    public void run() {
        File[] pages = StorageUtils.getStartPagesDir().listFiles();
        // listFiles gives null for a missing or unreadable directory, and the empty array then
        // deletes nothing.
        for (File page : pages == null ? new File[0] : pages) {
            if (!page.getName().equals(keepChecksum)) {
                StorageUtils.deleteRecursively(page);
            }
        }
    }
}
