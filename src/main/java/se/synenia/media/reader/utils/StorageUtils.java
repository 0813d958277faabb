/*
 * Builds the paths of the app's files under the application context's files directory, and reads,
 * writes, sizes and deletes them. The issue paths nest: getIssueDir builds on getIssuesDir, and
 * getIssueFile and getMediaFile build on getIssueDir, so changing one moves everything below it.
 * Issues are read and start pages written as JSON through the shared object mapper. Schemas are
 * copied from the assets once and then reused from disk. deleteRecursively and sizeOf walk a tree
 * depth first, children before their parent.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.StartPageData;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import unnamed.Logger;
import unnamed.ObjectMappersKt;

/**
 * Where the app keeps files: downloaded issues under files/issues/(title id)/(issue id)/ (issue.json
 * and media/), start pages under files/startpages/(checksum)/, document schemas under
 * files/schemas/.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * Every path is resolved against the application context at call time, so no File is kept
     * between calls.
     */
    private static Context context() {
        return SyneniaReaderApplication.getContext();
    }

    public static File getIssuesDir() {
        return new File(context().getFilesDir(), "issues");
    }

    public static File getIssueDir(IssueIdentifier identifier) {
        // Example: title id 7 and issue id "abc" give files/issues/7/abc.
        return new File(new File(getIssuesDir(), String.valueOf(identifier.getTitleId())), identifier.getIssueId());
    }

    public static File getIssueFile(IssueIdentifier identifier) {
        return new File(getIssueDir(identifier), "issue.json");
    }

    public static File getMediaFile(IssueIdentifier identifier, String mediaId) {
        return new File(new File(getIssueDir(identifier), "media"), mediaId);
    }

    /**
     * The downloaded issue, or null when it is not on the device.
     */
    public static Issue readIssue(IssueIdentifier identifier) {
        File file = getIssueFile(identifier);
        // A missing file, or a directory of that name, counts as not downloaded, so null is
        // returned without calling the mapper.
        if (!file.isFile()) {
            return null;
        }
        try {
            return ObjectMappersKt.getObjectMapper().readValue(file, Issue.class);
        } catch (IOException e) {
            Logger.INSTANCE.error(e, "Unreadable issue " + file);
            return null;
        }
    }

    public static File getStartPagesDir() {
        return new File(context().getFilesDir(), "startpages");
    }

    /**
     * Stores the start page under its checksum.
     */
    public static void saveStartPage(StartPageData data) throws IOException {
        File dir = new File(getStartPagesDir(), data.checksum);
        // mkdirs returns false when the directory already exists and that result is not checked,
        // so a second save with the same checksum overwrites start_page.json in place.
        dir.mkdirs();
        ObjectMappersKt.getObjectMapper().writeValue(new File(dir, "start_page.json"), data);
    }

    /**
     * The path of the document schema files/schemas/(name).json, copied there from the app's asset
     * schemas/(name).json when missing.
     */
    public static String getSchemaPath(String name) {
        File file = new File(new File(context().getFilesDir(), "schemas"), name + ".json");
        // The asset is copied only when the file is missing, so later calls only build and return
        // the path.
        if (!file.isFile()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context().getAssets().open("schemas/" + name + ".json");
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop stops on any value that
                // is not positive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Logger.INSTANCE.error(e, "No schema " + name);
                // Removing a partial copy makes the next call try the copy again.
                file.delete();
            }
        }
        return file.getPath();
    }

    public static void deleteAllTitlesOnDisk() {
        deleteRecursively(getIssuesDir());
    }

    public static long getIssuesStorageSize() {
        return sizeOf(getIssuesDir());
    }

    public static String getIssuesStorageSizeInFormat() {
        // Formats the byte count as short, locale-aware text such as "12 MB".
        return Formatter.formatShortFileSize(context(), getIssuesStorageSize());
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, for a missing path or on an I/O error, so the
        // recursion ends there and only the item itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because File.delete removes only an empty directory; the result of
        // delete is not checked.
        file.delete();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // A plain file adds its length and a directory adds the sums of its children, so an empty
        // directory and a missing path both count as 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
