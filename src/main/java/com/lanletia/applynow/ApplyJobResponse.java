package com.lanletia.applynow;

/**
 * Reply of the job-apply (mail send) request.
 */
public class ApplyJobResponse {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
