/*
 * refresh pulls titles and groups from the repository and rewrites both tables in one transaction,
 * numbering each row by its list index so reads ordered by position return the server's order.
 * Every read decodes the stored JSON afresh. A BehaviorSubject holds the latest title list:
 * refresh pushes each successful fetch, and observe seeds it from the database when it has no
 * value yet. Subscribers therefore get the current list, then each update. update wraps this for
 * callback users by handing the work to ApiRequestHandler.postRequest.
 */
package se.synenia.media.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import se.synenia.domain.model.Title;
import se.synenia.domain.model.TitleGroup;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.utils.RepositoryFactory;
import unnamed.ObjectMappersKt;

/**
 * The titles and title groups last fetched from the server, kept in SQLite in the server's order.
 */
public final class TitleCache {
    /**
     * Starts without a value and holds the last list pushed by refresh or observe, which each new
     * subscriber receives first.
     */
    private static final BehaviorSubject<List<Title>> titles = BehaviorSubject.create();

    public interface UpdateListener {
        void onUpdated(List<Title> titles, List<TitleGroup> titleGroups);
    }

    private TitleCache() {
    }

    /**
     * Fetches the titles and groups off the main thread when forced or when none are stored, then
     * hands the stored lists to the listener.
     */
    public static void update(boolean force, UpdateListener listener) {
        ApiRequestHandler.postRequest(() -> {
            // An empty table, as after a failed first fetch, triggers a fetch even when force is
            // false.
            if (force || getTitles().isEmpty()) {
                refresh();
            }
            // The listener gets a copy of the stored titles in position order, read after any
            // refresh, whether or not that refresh succeeded.
            listener.onUpdated(new ArrayList<>(getTitles().values()), getTitleGroups());
        });
    }

    /**
     * Fetches the titles and groups (blocking) and stores them; on failure the stored ones stay.
     */
    public static DataResult<List<Title>> refresh() {
        DataResult<List<Title>> result = RepositoryFactory.INSTANCE.obtainRepo().getTitles();
        // A failed titles fetch returns before any write, leaving the tables and the subject
        // unchanged.
        if (!result.indicatesSuccess()) {
            return result;
        }
        // Groups are fetched only after titles succeed; a failed groups fetch keeps the stored
        // groups while titles are still replaced.
        DataResult<List<TitleGroup>> groups = RepositoryFactory.INSTANCE.obtainRepo().getTitleGroups();
        SQLiteDatabase db = ReaderDatabase.get();
        db.beginTransaction();
        try {
            // Deleting before inserting drops titles the server no longer lists. Position i is the
            // index in the server's list, so the third title gets 2.
            db.delete("titles", null, null);
            for (int i = 0; i < result.data.size(); i++) {
                db.insert("titles", null, row(result.data.get(i).getId(), i, result.data.get(i)));
            }
            if (groups.indicatesSuccess()) {
                db.delete("title_groups", null, null);
                for (int i = 0; i < groups.data.size(); i++) {
                    db.insert("title_groups", null, row(groups.data.get(i).id, i, groups.data.get(i)));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Pushed after the transaction ends, so subscribers that read the tables find the new
        // rows.
        titles.onNext(result.data);
        return result;
    }

    /**
     * The stored titles now, then each newly fetched list.
     */
    public static Observable<List<Title>> observe() {
        // Seeds the subject once from the database so a first subscriber gets stored titles
        // without a fetch; with an empty table it stays without a value until refresh succeeds.
        if (!titles.hasValue() && !getTitles().isEmpty()) {
            titles.onNext(new ArrayList<>(getTitles().values()));
        }
        return titles.hide();
    }

    public static Map<Integer, Title> getTitles() {
        Map<Integer, Title> map = new LinkedHashMap<>();
        for (Title title : read("titles", Title.class, null, null)) {
            // Keyed by title id in position order, as LinkedHashMap keeps insertion order.
            map.put(title.getId(), title);
        }
        return map;
    }

    public static Title getTitle(int id) {
        List<Title> found = read("titles", Title.class, "id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<TitleGroup> getTitleGroups() {
        return read("title_groups", TitleGroup.class, null, null);
    }

    private static ContentValues row(int id, int position, Object item) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("position", position);
        values.put("json", Json.write(item));
        return values;
    }

    private static <T> List<T> read(String table, Class<T> type, String where, String[] args) {
        List<T> items = new ArrayList<>();
        // Ordered by position, so lists come back in the order refresh stored them.
        try (Cursor cursor = ReaderDatabase.get().query(table, new String[]{"json"}, where, args, null, null, "position")) {
            while (cursor.moveToNext()) {
                items.add(Json.read(cursor.getString(0), type));
            }
        }
        return items;
    }

    /**
     * The cache's rows hold JSON written by the app itself.
     */
    static final class Json {
        private static final ObjectMapper MAPPER = ObjectMappersKt.getObjectMapper();

        static String write(Object item) {
            try {
                return MAPPER.writeValueAsString(item);
            } catch (JsonProcessingException e) {
                // Mapping failures are rethrown unchecked, so callers need no catch.
                throw new IllegalStateException(e);
            }
        }

        static <T> T read(String json, Class<T> type) {
            try {
                return MAPPER.readValue(json, type);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
