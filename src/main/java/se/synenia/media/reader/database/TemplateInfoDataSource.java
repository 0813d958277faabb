/*
 * Stores a title's whole template list as one JSON array in the templates table, one row per
 * title, and reads it back as a list the caller may change.
 */
package se.synenia.media.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.synenia.domain.model.TemplateInfo;

/**
 * The layout templates of each title, stored when one of its issues is downloaded.
 */
public final class TemplateInfoDataSource {
    private TemplateInfoDataSource() {
    }

    public static List<TemplateInfo> getTemplateInfoList(int titleId) {
        try (Cursor cursor = ReaderDatabase.get().query("templates", new String[]{"json"}, "title_id = ?",
                new String[]{String.valueOf(titleId)}, null, null, null)) {
            // No row for the title gives an empty list, not null.
            if (!cursor.moveToNext()) {
                return new ArrayList<>();
            }
            // Copied into an ArrayList because Arrays.asList is fixed-size.
            return new ArrayList<>(Arrays.asList(TitleCache.Json.read(cursor.getString(0), TemplateInfo[].class)));
        }
    }

    public static void save(int titleId, List<TemplateInfo> templates) {
        ContentValues values = new ContentValues();
        values.put("title_id", titleId);
        values.put("json", TitleCache.Json.write(templates));
        // Replaces the title's previous list entirely; the list is never merged.
        ReaderDatabase.get().insertWithOnConflict("templates", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
