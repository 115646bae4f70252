package com.lanletia.jobmatches;

import java.util.List;

/**
 * Body of the matches resource: a success flag and the list of matched jobs.
 */
public class JobMatchesResponse {

    private boolean success;

    private List<JobMatches> jobs;

    public boolean getSuccess() {
        return success;
    }

    public List<JobMatches> getJobs() {
        return jobs;
    }
}
