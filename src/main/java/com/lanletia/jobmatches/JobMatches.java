package com.lanletia.jobmatches;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the matches resource: a matched job id and its read flag.
 */
public class JobMatches {

    @SerializedName("job_id")
    private String jobId;

    private boolean read;

    public String getJobId() {
        return jobId;
    }

    public boolean getRead() {
        return read;
    }
}
