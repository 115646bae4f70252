package com.lanletia.interfaces;

import com.lanletia.models.Job;

import java.util.List;

/**
 * Callbacks a job list screen receives for loading state, results and errors.
 */
public interface JobView {

    void showLoading();

    void removeLoading();

    void updateJobDisplay(List<Job> allJobs, boolean toRemove, int totalCount);

    void onSuccessRequest(int requestI1, int requestI2, int fetchCounter, int totalNum);
    void onFailure(String message);
}
