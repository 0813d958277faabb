/*
 * Keeps one open helper for the context that SyneniaReaderApplication.getContext() returns and
 * hands out its writable database. If that context is a different object from the one the helper
 * was built with, the old helper is closed and a new one opened on reader.db.
 */
package se.synenia.media.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import se.synenia.media.reader.activity.SyneniaReaderApplication;

/**
 * The app's SQLite cache of what the server sent: titles, title groups, issue infos (with what this
 * device holds of each issue) and title templates, each row holding the item's JSON.
 */
final class ReaderDatabase extends SQLiteOpenHelper {
    private static ReaderDatabase instance;
    private final Context context;

    private ReaderDatabase(Context context) {
        // Schema version 1; onCreate builds the four tables only when the file is new.
        super(context, "reader.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so concurrent first callers build a single helper; getWritableDatabase opens or
     * creates the file on its first call.
     */
    static synchronized SQLiteDatabase get() {
        Context context = SyneniaReaderApplication.getContext();
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new ReaderDatabase(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE titles (id INTEGER PRIMARY KEY, position INTEGER, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE title_groups (id INTEGER PRIMARY KEY, position INTEGER, json TEXT NOT NULL)");
        // The composite key gives one row per issue of a title, and publication_date is kept
        // outside the JSON so queries can sort by it.
        db.execSQL("CREATE TABLE issue_infos (title_id INTEGER NOT NULL, issue_id TEXT NOT NULL, publication_date INTEGER,"
                + " json TEXT NOT NULL, PRIMARY KEY (title_id, issue_id))");
        db.execSQL("CREATE TABLE templates (title_id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
