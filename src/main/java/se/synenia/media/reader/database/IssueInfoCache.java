/*
 * Each issue info is one issue_infos row keyed by title and issue id, holding the info's JSON plus
 * its publication time for ordering. Reads go through query, which decodes matching rows newest
 * first. Writes go through put, which replaces any row with the same key. merge stores server data
 * in one transaction while copying the device-side fields from stored rows. Writer changes those
 * fields on a single info, and put stores it on commit.
 */
package se.synenia.media.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import unnamed.ObjectMappersKt;

/**
 * The issue infos the server listed, with what this device holds of each issue (purchased,
 * downloaded), kept in SQLite.
 */
public final class IssueInfoCache {
    private IssueInfoCache() {
    }

    /**
     * A title's stored issue infos, newest first.
     */
    public static List<IssueInfo> getIssueListCopy(int titleId) {
        return query("title_id = ?", new String[]{String.valueOf(titleId)});
    }

    public static IssueInfo get(IssueIdentifier identifier) {
        List<IssueInfo> found = query("title_id = ? AND issue_id = ?",
                new String[]{String.valueOf(identifier.getTitleId()), identifier.getIssueId()});
        // The primary key allows at most one row per title and issue, so the first match is the
        // only one; returns null when none is stored.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every stored issue info that is marked available offline, newest first.
     */
    public static List<IssueInfo> getAvailableOffline() {
        List<IssueInfo> offline = new ArrayList<>();
        // Every row is decoded and filtered in memory, because the offline flag lives only inside
        // the JSON.
        for (IssueInfo info : query(null, null)) {
            if (info.isAvailableOffline()) {
                offline.add(info);
            }
        }
        return offline;
    }

    /**
     * Stores issue infos fresh from the server, keeping what the device knows of each, and returns
     * them in the given order with that knowledge.
     */
    public static List<IssueInfo> merge(List<IssueInfo> fromServer) {
        List<IssueInfo> merged = new ArrayList<>();
        SQLiteDatabase db = ReaderDatabase.get();
        db.beginTransaction();
        try {
            for (IssueInfo info : fromServer) {
                IssueInfo stored = get(info.getIdentifier());
                if (stored != null) {
                    // Server values win for everything else; these five fields are known only on
                    // this device and would be lost without this copy.
                    info.setPurchased(stored.isPurchased());
                    info.setAvailableOffline(stored.isAvailableOffline());
                    info.setMediaDownloaded(stored.isMediaDownloaded());
                    info.setTextDownloaded(stored.isTextDownloaded());
                    info.setDownloadedDate(stored.getDownloadedDate());
                }
                put(db, info);
                // A duplicate identifier in fromServer overwrites the earlier row, yet both
                // objects appear in the returned list.
                merged.add(info);
            }
            // An exception before this line makes endTransaction roll back every put of this merge
            // and then propagates, so no partial list is stored.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return merged;
    }

    /**
     * A writer for the stored info of the issue (a bare one when none is stored yet).
     */
    public static Writer getWriter(IssueIdentifier identifier) {
        IssueInfo stored = get(identifier);
        if (stored == null) {
            // The shared ObjectMapper builds an info with only the two key fields set; nothing
            // reaches the database until the writer's commit.
            Map<String, Object> bare = new HashMap<>();
            bare.put("title_id", identifier.getTitleId());
            bare.put("issue_id", identifier.getIssueId());
            stored = ObjectMappersKt.getObjectMapper().convertValue(bare, IssueInfo.class);
        }
        return new Writer(stored);
    }

    public static Writer getWriter(IssueInfo info) {
        // Wraps the given object itself: the setters change it in place, so the caller sees the
        // changes even before commit.
        return new Writer(info);
    }

    private static void put(SQLiteDatabase db, IssueInfo info) {
        ContentValues values = new ContentValues();
        values.put("title_id", info.getTitleId());
        values.put("issue_id", info.getIssueId());
        // A missing publication date is stored as 0, the epoch, so such issues sort after all
        // later dates.
        values.put("publication_date", info.getPublicationDate() == null ? 0 : info.getPublicationDate().getTime());
        // Uses TitleCache's JSON helper, so query reads rows back with the same mapper.
        values.put("json", TitleCache.Json.write(info));
        // The conflict on (title_id, issue_id) deletes the old row and inserts anew, so put serves
        // both insert and update.
        db.insertWithOnConflict("issue_infos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static List<IssueInfo> query(String where, String[] args) {
        List<IssueInfo> infos = new ArrayList<>();
        // where and args go straight to SQLite; null for both matches every row.
        try (Cursor cursor = ReaderDatabase.get().query("issue_infos", new String[]{"json"}, where, args,
                null, null, "publication_date DESC")) {
            while (cursor.moveToNext()) {
                infos.add(TitleCache.Json.read(cursor.getString(0), IssueInfo.class));
            }
        }
        return infos;
    }

    /**
     * Changes the device's knowledge of one issue; commit stores the info with the changes made.
     */
    public static final class Writer {
        private final IssueInfo info;

        private Writer(IssueInfo info) {
            this.info = info;
        }

        public Writer setPurchased(boolean purchased) {
            info.setPurchased(purchased);
            return this;
        }

        public Writer setAvailableOffline(Boolean availableOffline) {
            info.setAvailableOffline(availableOffline);
            return this;
        }

        public Writer setMediaDownloaded(Boolean mediaDownloaded) {
            info.setMediaDownloaded(mediaDownloaded);
            return this;
        }

        public Writer setTextDownloaded(Boolean textDownloaded) {
            info.setTextDownloaded(textDownloaded);
            return this;
        }

        public Writer setDownloadedDate(Date downloadedDate) {
            info.setDownloadedDate(downloadedDate);
            return this;
        }

        public void commit() {
            // Stores the whole info, not only the changed fields, so the row becomes exactly this
            // writer's copy.
            put(ReaderDatabase.get(), info);
        }
    }
}
