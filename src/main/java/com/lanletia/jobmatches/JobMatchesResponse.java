package com.lanletia.jobmatches;

import java.util.List;

/**
 * Body of the matches resource: the list of matched jobs.
 */
public class JobMatchesResponse {

    private List<JobMatches> jobs;

    public List<JobMatches> getJobs() {
        return jobs;
    }
}
