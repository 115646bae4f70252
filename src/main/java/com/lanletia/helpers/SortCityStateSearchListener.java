package com.lanletia.helpers;

/**
 * Reports picks made in the city/state dialogs and in the sort dialog to the advanced search.
 */
public interface SortCityStateSearchListener {

    /**
     * @param type 0 for a city, 1 for a state
     * @param name     the picked city or state name
     */
    void onCityStateSelected(int type, String name);

    /**
     * @param sortMode 0 city, 1 state, 2 date, 3 applied, 4 unread, 5 read
     * @param label    the text to show for the chosen sort, e.g. "Sort by Date"
     */
    void onSortChanged(int sortMode, String label);
}
