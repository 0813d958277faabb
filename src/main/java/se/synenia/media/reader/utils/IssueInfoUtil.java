package se.synenia.media.reader.utils;

import se.synenia.domain.model.IssueInfo;
import se.synenia.media.reader.database.IssueInfoCache;

public final class IssueInfoUtil {
    private IssueInfoUtil() {
    }

    /**
     * A writer of the device's knowledge of the issue, starting from this info.
     */
    public static IssueInfoCache.Writer getWriter(IssueInfo info) {
        return IssueInfoCache.getWriter(info);
    }
}
