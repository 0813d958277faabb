/*
 * Bundles many small callbacks in one class. Each shared constant carries a numeric id, and
 * several interface methods switch on that id to pick their behaviour. Other methods ignore the id
 * and act the same for every instance. The constants are shared singletons that hold only the
 * immutable id, so any of them can be passed wherever one of the implemented interfaces is
 * expected.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.JsonReader;
import android.view.View;
import android.view.ViewGroup;

import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import se.synenia.domain.model.Article;
import se.synenia.media.reader.consentmanagement.DidomiCmpModule;
import se.synenia.media.reader.database.IssuesTable;
import se.synenia.media.reader.model.articlereader.DocumentFragment;
import se.synenia.media.reader.model.articlereader.FragmentFactory;
import se.synenia.media.reader.model.articlereader.FragmentQuote;
import se.synenia.media.reader.replica.ReplicaAttachmentsView;
import se.synenia.media.reader.replica.ReplicaSpreadFragment;
import se.synenia.media.reader.screens.replicaoverview.adapter.items.IssueData;
import se.synenia.media.reader.thread.WorkerThread;
import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.media.reader.utils.ViewUtils;
import se.synenia.media.reader.widget.PrenlyScrollView;

// Shared callback holder; functionId selects the behaviour where one method serves several instances.
public final class FunctionDispatcher implements Consumer, LogEventStore.Listener, DeviceResolver.Callback, JsonUtils.Deserializer, HeaderProvider, DidomiCallable, ArrayUtils.Converter, FragmentFactory, WorkerThread.OnJobRemovedListener, ArticleFilter, ArticleSources.Provider, PrenlyScrollView.MeasureAdapter {
    /**
     * Ids 0 to 3 and any other value select branches in apply, and ids 8 and 9 select branches in
     * convert. Methods that ignore the id behave the same whichever constant receives the call.
     */
    public static final FunctionDispatcher ID_GETTER = new FunctionDispatcher(0);
    public static final FunctionDispatcher NAME_GETTER = new FunctionDispatcher(1);
    public static final FunctionDispatcher CURSOR_LONG_READER = new FunctionDispatcher(2);
    public static final FunctionDispatcher CURSOR_HAS_NEXT = new FunctionDispatcher(3);
    public static final FunctionDispatcher SERIALIZER = new FunctionDispatcher(4);
    public static final FunctionDispatcher FRAMES_READER = new FunctionDispatcher(5);
    public static final FunctionDispatcher CONTENT_TYPE_CONVERTER = new FunctionDispatcher(6);
    public static final FunctionDispatcher ARTICLE_FILTER = new FunctionDispatcher(7);
    public static final FunctionDispatcher ISSUE_ID_CONVERTER = new FunctionDispatcher(8);
    public static final FunctionDispatcher COLUMN_NAME_CONVERTER = new FunctionDispatcher(9);
    public static final FunctionDispatcher SECTION_READER = new FunctionDispatcher(10);
    public static final FunctionDispatcher FRAGMENT_FACTORY = new FunctionDispatcher(11);
    public static final FunctionDispatcher LIST_ITEM_FACTORY = new FunctionDispatcher(12);
    public static final FunctionDispatcher JOB_REMOVAL_LISTENER = new FunctionDispatcher(13);
    public static final FunctionDispatcher MEASURE_ADAPTER = new FunctionDispatcher(14);
    public final int functionId;

    public FunctionDispatcher(int functionId) {
        this.functionId = functionId;
    }

    /**
     * Id 8 parses a numeric string, so "42" gives Integer 42, and a non-numeric string throws
     * NumberFormatException. Id 9 uses the column's toString. Every other id treats the input as
     * issue data and returns its issue identifier.
     */
    @Override
    public final Object convert(Object obj) {
        switch (this.functionId) {
            case 8:
                return Integer.valueOf((String) obj);
            case 9:
                return ((IssuesTable.Column) obj).toString();
            default:
                return ((IssueData) obj).getIssueIdentifier();
        }
    }

    /**
     * Ignores functionId and keeps only articles that report themselves as short.
     */
    @Override
    public final boolean test(Object article) {
        return ((Article) article).isShortArticle();
    }

    /**
     * Id 0 returns the writer's id, id 1 its name, and id 3 whether the cursor advanced. Id 2
     * reads the first column of the next row as a long, or 0 when no row remains. Any other id
     * serializes a message to bytes.
     */
    @Override
    public final Object apply(Object obj) {
        if (this.functionId == 0) {
            return ((Writer2) obj).getId();
        } else if (this.functionId == 1) {
            return ((Writer2) obj).getName();
        } else {
            if (this.functionId != 2) {
                if (this.functionId == 3) {
                    return ((Cursor) obj).moveToNext();
                }
                Message message = (Message) obj;
                MessageCodec messageCodec = MessageCodecs.CODEC;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // An IOException during encoding is dropped, and the bytes written up to that
                // point are still returned.
                try {
                    messageCodec.encode(message, outputStream);
                } catch (IOException unused) {

                }

                return outputStream.toByteArray();
            } else {
                Cursor cursor = (Cursor) obj;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return Long.valueOf(0L);
            }
        }
    }

    /**
     * Features are checked in a fixed order, so the first match wins: television, then watch, then
     * automotive on API 23 or higher, then embedded on API 26 or higher. A device with none of
     * these gets an empty string.
     */
    @Override
    public final String resolve(Object obj) {
        Context context = (Context) obj;

        int sdkInt = Build.VERSION.SDK_INT;

        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) ? "tv" :
            context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH) ? "watch" :
                (sdkInt >= Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) ? "auto" :
                    (sdkInt >= Build.VERSION_CODES.O && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_EMBEDDED)) ? "embedded" : "";
    }

    @Override
    public final void call() {
        DidomiCmpModule.initialize();
    }

    /**
     * Ignores functionId and always builds a quote fragment from the content, index and parent.
     */
    @Override
    public final DocumentFragment create(String content, int index, ViewGroup viewGroup) {


        return new FragmentQuote(content, index, viewGroup);
    }

    /**
     * Reads one JSON object into an article data builder. Only the frames, name and importance
     * keys are stored, and any other key is skipped whatever its value type. A key that appears
     * twice keeps its last value. Builder fields for keys that are absent keep their defaults when
     * build runs.
     */
    @Override
    public final Object fromJson(JsonReader jsonReader) throws IOException {
        ArticleData.Builder builder = new ArticleData.Builder();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            String name;
            switch (key) {
                case "frames":
                    builder.frames = JsonUtils.readList(jsonReader, FrameAdapters.FRAME_PARSER);
                    continue;
                case "name":
                    name = jsonReader.nextString();
                    Objects.requireNonNull(name, "Null name");
                    builder.name = name;
                    continue;
                case "importance":
                    builder.importance = jsonReader.nextInt();
                    continue;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return builder.build();
    }

    /**
     * Returns a new empty mutable map on every call, so callers can add entries without affecting
     * other calls.
     */
    @Override
    public final Map headers() {
        return new HashMap<>();
    }

    @Override
    public final void measureChild(PrenlyScrollView prenlyScrollView, View view, int i, int i2, ViewUtils.Size size) {
        // Passes this instance's functionId through, so the spread fragment's static measure
        // routine chooses its behaviour.
        ReplicaSpreadFragment.measureChild(functionId, prenlyScrollView, view, i, i2, size);
    }

    @Override
    public final void onJobRemoved(Runnable runnable) {
        ReplicaAttachmentsView.removeJob(runnable);
    }
}
