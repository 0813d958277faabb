package se.synenia.domain.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.Objects2;

public final class TitleGroupExtensionsKt {

    // Titles in the order of the group's title ids; ids without a matching title are skipped.
    private static List<Title> filterAndSortTitles(TitleGroup group, Collection<? extends Title> titles) {
        List titleIds = group.titleIds;
        Objects2.checkNotNull(titleIds, "titleIds");
        List sortedTitles = new ArrayList();

        // Output order follows titleIds, not the input collection: ids [3, 1, 7] with titles 1 and
        // 3 give [title 3, title 1]. A repeated id adds its title again.
        Iterator idIterator = titleIds.iterator();
        while (idIterator.hasNext()) {
            Integer titleId = (Integer) idIterator.next();

            // A linear scan per id, so the cost is ids times titles; when several titles share an
            // id, the first in iteration order wins.
            Object match = null;
            Iterator titleIterator = titles.iterator();
            Object candidate;
            while (titleIterator.hasNext()) {
                candidate = titleIterator.next();
                Title title = (Title) candidate;
                // A null id in the list never matches and is skipped.
                boolean matches = titleId != null && title.getId() == titleId;
                if (matches) {
                    match = candidate;
                    break;
                }
            }

            Title foundTitle = (Title) match;
            if (foundTitle != null) {
                sortedTitles.add(foundTitle);
            }
        }

        return (List) sortedTitles;
    }

    @NotNull
    public static final List<Title> getTitles(@NotNull TitleGroup group, @NotNull Collection<? extends Title> titles) {
        Objects2.checkParameterNotNull(group, "<this>");
        Objects2.checkParameterNotNull(titles, "titles");
        // Shorthand for the all type: every title of the group, in group order.
        return getTitles(group, titles, TitleGroup.TitleType.all);
    }

    @NotNull
    public static final List<Title> getTitles(@NotNull TitleGroup group, @NotNull Collection<? extends Title> titles, @NotNull TitleGroup.TitleType titleType) {
        Objects2.checkParameterNotNull(group, "<this>");
        Objects2.checkParameterNotNull(titles, "titles");
        Objects2.checkParameterNotNull(titleType, "titleType");
        List titlesFulfillingTypeFilter;
        List titleList = filterAndSortTitles(group, titles);

        // main keeps titles of type "standard" and insert keeps "insert"; any other type, such as
        // all, returns the ordered list unfiltered. Filtering keeps the id order.
        switch (titleType) {
            case main:
                titlesFulfillingTypeFilter = new ArrayList();

                Iterator mainIterator = titleList.iterator();

                while (mainIterator.hasNext()) {
                    Object element = mainIterator.next();
                    Title title = (Title) element;
                    boolean fulfills = Objects2.equal("standard", title.getType());
                    if (fulfills) {
                        titlesFulfillingTypeFilter.add(element);
                    }
                }
                break;
            case insert:
                titlesFulfillingTypeFilter = new ArrayList();

                Iterator insertIterator = titleList.iterator();

                while (insertIterator.hasNext()) {
                    Object element = insertIterator.next();
                    Title title = (Title) element;
                    boolean fulfills = Objects2.equal("insert", title.getType());
                    if (fulfills) {
                        titlesFulfillingTypeFilter.add(element);
                    }
                }
                break;
            default:
                titlesFulfillingTypeFilter = titleList;
        }

        return titlesFulfillingTypeFilter;
    }
}
