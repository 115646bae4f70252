package com.lanletia.applynow;

/**
 * Reply of the update-member request.
 */
public class UpdateMemberResponse {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
