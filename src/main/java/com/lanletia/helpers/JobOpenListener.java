/*
 * Callbacks for opening a job and for a search's result count or empty result.
 */
package com.lanletia.helpers;

import com.lanletia.models.Job;

public interface JobOpenListener {
    void onJobOpen(Job job);
    void searchResultCount(int count);
    void noSearchResult();
}
