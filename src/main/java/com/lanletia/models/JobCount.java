package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Counts returned by the job-count, new-jobs and matches resources; each fills one of the fields.
 */
public class JobCount {

    private int total;

    @SerializedName("job_count")
    private int jobCount;

    @SerializedName("match_count")
    private int matchCount;

    public int getTotal() {
        return total;
    }

    public int getJobCount() {
        return jobCount;
    }

    public int getMatchCount() {
        return matchCount;
    }
}
