package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the user-info resource: a success flag and the member's details.
 */
public class UserResponse {

    private boolean success;

    @SerializedName("member_item")
    private MemberItem memberItem;

    public boolean getSuccess() {
        return success;
    }

    public MemberItem getMemberItem() {
        return memberItem;
    }

    /**
     * The "member_item" object of the user-info resource.
     */
    public static class MemberItem {

        @SerializedName("user_id")
        private String userId;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        private String email;

        private String phone;

        private List<String> keywords;

        public List<String> getKeywords() {
            return keywords;
        }
    }
}
