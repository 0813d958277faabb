/*
 * Small path-string helpers plus whole-file read and write, treating both slash and backslash as
 * separators. The read and write helpers log failures under one tag and report them through a null
 * or false result instead of throwing.
 */
package se.synenia.media.reader.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtility
{
    private static final String TAG = "FileUtility";

    public static String basename(String filename)
    {
        // The last separator of either kind wins, e.g. "a/b\c.txt" gives "c.txt"; with no
        // separator the input is returned unchanged.
        int lastSlash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));

        if (lastSlash >= 0) {
            return filename.substring(lastSlash + 1);
        }

        return filename;
    }

    public static String dirname(String filename)
    {
        int lastSlash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));

        // The test is strictly greater than zero, so "/etc" and "name" both give "/", while "a/b"
        // gives "a".
        if (lastSlash > 0) {
            return filename.substring(0, lastSlash);
        }

        return "/";
    }

    public static String extension(String filename)
    {
        // The extension is taken from the basename, so a dot in a directory name is ignored:
        // "dir.v2/file" gives "", and "a.tar.gz" gives "gz".
        String basename = basename(filename);

        int lastDot = basename.lastIndexOf('.');

        if (lastDot >= 0) {
            return basename.substring(lastDot + 1);
        }

        return "";
    }

    public static String fileGetContents(String filename)
    {
        return fileGetContents(filename, false);
    }

    public static boolean filePutContents(String filename, String content)
    {
        // FileWriter replaces any existing content and uses the platform default charset; false is
        // returned after an IOException is logged.
        try (FileWriter out = new FileWriter(filename)) {
            out.write(content);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    public static boolean filesExist(String directory, String... filenames)
    {
        // A separator is added only when missing; with no filenames the loop is skipped and true
        // is returned.
        if (!(directory.endsWith("/") || directory.endsWith("\\"))) {
            directory += "/";
        }

        for (String filename : filenames) {
            File file = new File(directory + filename);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    public static String removeExtension(String filenameWithExt)
    {
        if (filenameWithExt == null || !filenameWithExt.contains(".")) {
            return filenameWithExt;
        }
        // Works on the whole string, not the basename, so "dir.v2/file" gives "dir".
        return filenameWithExt.substring(0, filenameWithExt.lastIndexOf("."));
    }

    public static String fileGetContents(String filename, boolean ignoreExceptions)
    {
        try (FileInputStream fis = new FileInputStream(filename)) {
            File file = new File(filename);
            // The buffer is sized from File.length and the bytes are decoded with the platform
            // default charset; any exception yields null and is logged unless ignoreExceptions is
            // set.
            byte[] data = new byte[(int) file.length()];
            fis.read(data);

            return new String(data);
        } catch (Exception e) {
            if (!ignoreExceptions) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return null;
    }
}
