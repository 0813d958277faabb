/*
 * Wraps a list of archive search entries together with a total count given alongside it.
 */
package se.synenia.domain.model.archive;

import java.util.ArrayList;
import java.util.List;


public class ArchiveSearchResult {
    private List<ArchiveSearchEntry> searchResults;
    private int totalCount;

    /**
     * Leaves searchResults null, and getSearchResults then throws NullPointerException because
     * copying a null list does.
     */
    public ArchiveSearchResult() {
    }

    public ArchiveSearchResult(List<ArchiveSearchEntry> searchResults, int totalCount) {
        this.searchResults = searchResults;
        this.totalCount = totalCount;
    }

    public List<ArchiveSearchEntry> getSearchResults() {
        // Hands out a copy, so callers cannot change the stored list.
        return new ArrayList<>(searchResults);
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return new StringBuilder("ArchiveSearchResult{searchResults=")
                .append(searchResults)
                .append(", totalCount=").append(totalCount)
                .append('}')
                .toString();
    }
}
