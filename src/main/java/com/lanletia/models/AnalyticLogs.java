package com.lanletia.models;

/**
 * One stored analytics action with its time stamp.
 */
public class AnalyticLogs {

    private String timeStamp;
    private String action;

    public AnalyticLogs(String timeStamp, String action) {
        this.timeStamp = timeStamp;
        this.action = action;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getAction() {
        return action;
    }
}
