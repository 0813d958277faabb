/*
 * Adapts three captured values to two callback interfaces. As a converter it maps one search
 * source item through the archive view model, using the selected filter set and the filter map. As
 * an action it passes an issue result to a preference fetch, together with a data fetcher and a
 * string key.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

import se.synenia.media.reader.screens.archive.ArchiveViewModel;
import se.synenia.media.reader.screens.archive.datasource.items.SearchSourceItem;
import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.media.reader.utils.rxpreferences.Preference;
import se.synenia.media.reader.utils.rxpreferences.datafetcher.DataFetcher;

// Shared by two callbacks; the fields are read according to the interface that is invoked.
public final class ArchiveSearchConverter implements ArrayUtils.Converter, Action {
    /**
     * Each method casts the fields on every call, so a capture of the wrong type fails with
     * ClassCastException only when that method runs.
     */
    public final Object viewModel;
    public final Object selectedFilters;
    public final Object filterMap;

    public ArchiveSearchConverter(Object viewModel, Object selectedFilters, Object filterMap) {
        this.viewModel = viewModel;
        this.selectedFilters = selectedFilters;
        this.filterMap = filterMap;
    }

    @Override
    public final Object convert(Object obj) {
        return ArchiveViewModel.mapSearchItem((ArchiveViewModel) this.viewModel, (Set) this.selectedFilters, (Map) this.filterMap, (SearchSourceItem) obj);
    }

    @Override
    public final void accept(IssueResult obj) {
        Preference.fetch((Preference) this.viewModel, (DataFetcher) this.selectedFilters, (String) this.filterMap, obj);
    }
}
