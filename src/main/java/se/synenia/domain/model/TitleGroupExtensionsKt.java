/*
 * Picks out a title group's titles in the order of the group's own id list, and can narrow them by
 * title type. Both public getTitles overloads go through the private filterAndSortTitles, which
 * pairs each id with the first title carrying that id. The three-argument overload then keeps all
 * of those titles, or only the ones whose type string matches the requested TitleType. No state is
 * kept between calls.
 */
package se.synenia.domain.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class TitleGroupExtensionsKt {

    // Titles in the order of the group's title ids; ids without a matching title are skipped.
    private static List<Title> filterAndSortTitles(TitleGroup group, Collection<? extends Title> titles) {
        // The id list is read straight from the group's field, and the Kotlin check throws if it
        // is null rather than treating it as empty.
        List<Integer> titleIds = group.titleIds;
        Intrinsics.checkNotNullExpressionValue(titleIds, "titleIds");
        List<Title> sortedTitles = new ArrayList<>();

        Iterator<Integer> idIterator = titleIds.iterator();
        while (idIterator.hasNext()) {
            Integer titleId = idIterator.next();

            // Each id scans the whole collection, so the cost is ids × titles, and only the first
            // title with that id is taken. For example, ids [3, 1, 3, 9] against titles with ids 1
            // and 3 give [title 3, title 1, title 3]: a repeated id repeats its title, and 9 finds
            // nothing.
            Title match = null;
            Iterator<? extends Title> titleIterator = titles.iterator();
            while (titleIterator.hasNext()) {
                Title title = titleIterator.next();
                // A null entry in the id list never matches and is skipped.
                if (titleId != null && title.getId() == titleId) {
                    match = title;
                    break;
                }
            }

            if (match != null) {
                sortedTitles.add(match);
            }
        }

        return sortedTitles;
    }

    @NotNull
    public static final List<Title> getTitles(@NotNull TitleGroup group, @NotNull Collection<? extends Title> titles) {
        Intrinsics.checkNotNullParameter(group, "<this>");
        Intrinsics.checkNotNullParameter(titles, "titles");
        // This is the unfiltered case, because TitleType.all reaches the default branch below.
        return getTitles(group, titles, TitleGroup.TitleType.all);
    }

    @NotNull
    public static final List<Title> getTitles(@NotNull TitleGroup group, @NotNull Collection<? extends Title> titles, @NotNull TitleGroup.TitleType titleType) {
        Intrinsics.checkNotNullParameter(group, "<this>");
        Intrinsics.checkNotNullParameter(titles, "titles");
        Intrinsics.checkNotNullParameter(titleType, "titleType");
        List<Title> titlesFulfillingTypeFilter;
        List<Title> titleList = filterAndSortTitles(group, titles);

        // main keeps only titles typed "standard" and insert keeps only those typed "insert".
        // Every other TitleType returns the ordered list unchanged. areEqual accepts a null type,
        // and such a title simply fails both filters.
        switch (titleType) {
            case main:
                titlesFulfillingTypeFilter = new ArrayList<>();

                Iterator<Title> mainIterator = titleList.iterator();

                while (mainIterator.hasNext()) {
                    Title title = mainIterator.next();
                    if (Intrinsics.areEqual("standard", title.getType())) {
                        titlesFulfillingTypeFilter.add(title);
                    }
                }
                break;
            case insert:
                titlesFulfillingTypeFilter = new ArrayList<>();

                Iterator<Title> insertIterator = titleList.iterator();

                while (insertIterator.hasNext()) {
                    Title title = insertIterator.next();
                    if (Intrinsics.areEqual("insert", title.getType())) {
                        titlesFulfillingTypeFilter.add(title);
                    }
                }
                break;
            default:
                titlesFulfillingTypeFilter = titleList;
        }

        return titlesFulfillingTypeFilter;
    }
}
