/*
 * Serves issue lists from the repository and manages downloaded issues on disk together with their
 * flags in IssueInfoCache. Each request method fetches on the io scheduler and, on success, merges
 * the server list with the cached info. deleteDownloadedIssue and syncDownloadedIssues change
 * files and cache flags together so the offline list matches what storage holds.
 */
package se.synenia.media.reader.issuemanager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.utils.IssueInfoUtil;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.StorageUtils;

/**
 * Issue lists from the server, and the issues downloaded to this device.
 */
public class PrenlyIssueManager implements IssueManager {
    /**
     * One shared instance, created when the class loads.
     */
    private static final PrenlyIssueManager INSTANCE = new PrenlyIssueManager();

    public static PrenlyIssueManager getInstance() {
        return INSTANCE;
    }

    @Override
    public Observable<DataResult<List<IssueInfo>>> requestLatestIssuesStream(int titleId, int max) {
        // fromCallable defers the fetch: nothing runs until subscription, and each subscriber
        // triggers its own fetch on the io scheduler.
        return Observable.fromCallable(() -> merged(RepositoryFactory.INSTANCE.obtainRepo().getIssues(titleId, max)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<DataResult<List<IssueInfo>>> requestLatestIssues(int max) {
        return Observable.fromCallable(() -> merged(RepositoryFactory.INSTANCE.obtainRepo().getLatestIssues(max)))
                .subscribeOn(Schedulers.io());
    }

    private static DataResult<List<IssueInfo>> merged(DataResult<List<IssueInfo>> result) {
        // Only a successful result is merged; a failed one is passed on unchanged.
        return result.indicatesSuccess() ? DataResult.success(IssueInfoCache.merge(result.data)) : result;
    }

    /**
     * Removes the issue's files and marks it as not on the device.
     */
    @Override
    public void deleteDownloadedIssue(IssueIdentifier identifier) {
        // The files are deleted first, then the four offline flags are cleared in one commit.
        StorageUtils.deleteRecursively(StorageUtils.getIssueDir(identifier));
        IssueInfoCache.getWriter(identifier)
                .setAvailableOffline(false)
                .setMediaDownloaded(false)
                .setTextDownloaded(false)
                .setDownloadedDate(null)
                .commit();
    }

    public List<IssueInfo> getDownloadedIssues() {
        return IssueInfoCache.getAvailableOffline();
    }

    /**
     * The downloaded issue read from storage, or null.
     */
    public Issue getDownloadedIssue(IssueIdentifier identifier) {
        return StorageUtils.readIssue(identifier);
    }

    /**
     * Makes storage and the cache agree: an issue marked offline whose files are gone is unmarked,
     * and issue files no info marks offline are deleted.
     */
    public void syncDownloadedIssues() {
        Set<File> kept = new HashSet<>();
        for (IssueInfo info : IssueInfoCache.getAvailableOffline()) {
            // An issue counts as present only when its issue file exists. A directory without that
            // file is not added to kept and is deleted below.
            if (StorageUtils.getIssueFile(info.getIdentifier()).isFile()) {
                kept.add(StorageUtils.getIssueDir(info.getIdentifier()));
            } else {
                IssueInfoUtil.getWriter(info)
                        .setAvailableOffline(false)
                        .setMediaDownloaded(false)
                        .setTextDownloaded(false)
                        .setDownloadedDate(null)
                        .commit();
            }
        }
        File[] titleDirs = StorageUtils.getIssuesDir().listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, so such an
        // entry is treated as empty.
        for (File titleDir : titleDirs == null ? new File[0] : titleDirs) {
            File[] issueDirs = titleDir.listFiles();
            for (File issueDir : issueDirs == null ? new File[0] : issueDirs) {
                // Membership uses File.equals, which compares path strings, so getIssueDir must
                // yield the same path form as listFiles for an issue to be kept.
                if (!kept.contains(issueDir)) {
                    StorageUtils.deleteRecursively(issueDir);
                }
            }
        }
    }
}
