/*
 * Gets one issue ready to read and opens it. open runs download on the request handler, then
 * starts the reader on the main thread or posts a failure event. download returns the stored issue
 * when its info says it is available offline. Otherwise it fetches the content, downloads each
 * media file not yet on disk, writes the content and marks the issue offline. mediaOf and
 * collectReferences find the media ids, and startReader picks the reader or the replica activity.
 */
package se.synenia.media.reader.service.issuedownloadservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.ReadingMode;
import se.synenia.domain.model.ReplicaPage;
import se.synenia.domain.model.ReplicaSpread;
import se.synenia.domain.model.TemplateInfo;
import se.synenia.domain.model.net.ApiEmptyResponse;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.database.TemplateInfoDataSource;
import se.synenia.media.reader.event.IssueDownloadFailedEvent;
import se.synenia.media.reader.net.ApiRepository;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.IssueUtil;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.StorageUtils;
import unnamed.ObjectMappersKt;

/**
 * Downloads an issue (its content, the media it shows and its title's templates) to storage and
 * opens it in the reader, or in the replica view when that is the issue's default view.
 */
public class IssueDownloadService {
    public static final String EXTRA_TITLE_ID = "title_id";
    public static final String EXTRA_ISSUE_ID = "issue_id";
    /**
     * These activities are named by string for setClassName in startReader.
     */
    private static final String READER = "se.synenia.media.reader.activity.ArticleReaderActivity";
    private static final String REPLICA = "se.synenia.media.reader.replica.ReplicaActivity";

    private final IssueIdentifier identifier;

    private IssueDownloadService(IssueIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * Each instance carries only the identifier and shares no state.
     */
    public static IssueDownloadService forIssue(IssueIdentifier identifier) {
        return new IssueDownloadService(identifier);
    }

    /**
     * Downloads the issue when needed, off the main thread, then starts the reader with it. A
     * failure posts an IssueDownloadFailedEvent.
     */
    public void open() {
        ApiRequestHandler.postRequest(() -> {
            DataResult<Issue> issue = download();
            if (issue.indicatesSuccess()) {
                Dispatch.async.main(() -> startReader(issue.data));
            } else {
                EventBus.getDefault().post(new IssueDownloadFailedEvent(identifier, issue.error));
            }
        });
    }

    /**
     * The issue from storage when it is there; otherwise fetched, with its media, and marked
     * available offline. Blocks.
     */
    public DataResult<Issue> download() {
        IssueInfo info = IssueInfoCache.get(identifier);
        Issue stored = StorageUtils.readIssue(identifier);
        // All three conditions are needed: a stored file with no info, or with info not marked
        // offline, is fetched again.
        if (stored != null && info != null && info.isAvailableOffline()) {
            return DataResult.success(stored);
        }
        ApiRepository repository = RepositoryFactory.INSTANCE.obtainRepo();
        DataResult<JsonNode> content = repository.getIssueContent(identifier.getIssueId());
        if (!content.indicatesSuccess()) {
            return DataResult.failure(content.error);
        }
        Issue issue;
        try {
            issue = ObjectMappersKt.getObjectMapper().treeToValue(content.data, Issue.class);
            // Media already on disk counts as a success and is not fetched again.
            for (String mediaId : mediaOf(issue, info)) {
                File file = StorageUtils.getMediaFile(identifier, mediaId);
                ApiEmptyResponse media = file.isFile() ? new ApiEmptyResponse(null) : repository.downloadMedia(mediaId, file);
                // The first failed media file ends the download before the issue file is written
                // or the info is marked. The next call then starts over and skips the files
                // already saved.
                if (!media.indicatesSuccess()) {
                    return DataResult.failure(media.getError());
                }
            }
            File issueFile = StorageUtils.getIssueFile(identifier);
            issueFile.getParentFile().mkdirs();
            // The raw content tree is written, not the parsed Issue, and the parent folder is made
            // first so the write has a place to go.
            ObjectMappersKt.getObjectMapper().writeValue(issueFile, content.data);
        } catch (IOException e) {
            return DataResult.failure(e);
        }
        // Templates are saved when the fetch succeeds, and a failure here does not fail the
        // download.
        DataResult<List<TemplateInfo>> templates = repository.getTemplates(identifier.getTitleId());
        if (templates.indicatesSuccess()) {
            TemplateInfoDataSource.save(identifier.getTitleId(), templates.data);
        }
        // This is reached only after the content and all media succeeded, and it is what lets the
        // next call take the stored branch.
        IssueInfoCache.getWriter(identifier)
                .setTextDownloaded(true)
                .setMediaDownloaded(true)
                .setAvailableOffline(true)
                .setDownloadedDate(new Date())
                .commit();
        return DataResult.success(issue);
    }

    /**
     * The media ids the issue shows: images its documents refer to, replica pages and the cover.
     */
    private static Set<String> mediaOf(Issue issue, IssueInfo info) {
        // A LinkedHashSet drops duplicates and keeps the order: article references, then replica
        // page images, then the cover. A cover also referred to in an article is therefore
        // downloaded once.
        Set<String> ids = new LinkedHashSet<>();
        for (Article article : issue.getArticles()) {
            collectReferences(article.getDocument(), ids);
        }
        for (ReplicaSpread spread : issue.getReplicaSpreads()) {
            for (ReplicaPage page : spread.getPages()) {
                ids.add(page.getImage());
            }
        }
        // The cover needs the info, so with no info only the issue's own references count.
        if (info != null && info.getCover() != null) {
            ids.add(info.getCover());
        }
        return ids;
    }

    /**
     * Walks maps and iterables depth first and ignores other values. A map with fragment
     * "reference" and data {reference: "m1"} adds "m1", and all its values, data included, are
     * walked as well.
     */
    private static void collectReferences(Object node, Set<String> ids) {
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            if ("reference".equals(map.get("fragment")) && map.get("data") instanceof Map) {
                Object reference = ((Map<?, ?>) map.get("data")).get("reference");
                if (reference != null) {
                    ids.add(reference.toString());
                }
            }
            for (Object child : map.values()) {
                collectReferences(child, ids);
            }
        } else if (node instanceof Iterable) {
            for (Object child : (Iterable<?>) node) {
                collectReferences(child, ids);
            }
        }
    }

    private void startReader(Issue issue) {
        Activity activity = SyneniaReaderApplication.getCurrentActivity();
        // With no current activity the application context is used, which needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        Context context = activity != null ? activity : SyneniaReaderApplication.getContext();
        // A default view of REPLICA picks the replica activity, and any other mode picks the
        // article reader.
        String reader = IssueUtil.INSTANCE.determineDefaultView(issue) == ReadingMode.REPLICA ? REPLICA : READER;
        Intent intent = new Intent().setClassName(context, reader)
                .putExtra(EXTRA_TITLE_ID, identifier.getTitleId())
                .putExtra(EXTRA_ISSUE_ID, identifier.getIssueId());
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
