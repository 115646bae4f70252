/*
 * Callback contract through which job-list loading reports a loading state, pages of jobs, request
 * totals and failures to a screen.
 */
package com.lanletia.interfaces;

import com.lanletia.models.Job;

import java.util.List;

public interface JobView {

    void showLoading();

    void removeLoading();

    void updateJobDisplay(List<Job> jobs, boolean isLast, int page);

    void onSuccessRequest(int totalJobs, int remaining, int totalMatchCount, int totalAlertCount);
    void onFailure(String message);
}
