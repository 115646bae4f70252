/*
 * Holds one stored user in public, mutable fields that are set positionally by a single
 * constructor.
 */
package com.lanletia.models;

/**
 * The app user as stored in the local database (one row of TBL_USER).
 */
public class User {

    public String id;
    public String memberID;
    /**
     * The value the matches presenter appends to its API paths, and the id the tests read after
     * first run.
     */
    public String userID;
    public String firstName;
    public String lastName;
    public String email;
    public String profileImg;
    public String resume;
    public String companyID;
    public String createdAt;
    public String updatedAt;
    public String appToken;
    public String phone;

    /**
     * All thirteen arguments are strings taken in field order, so swapping two, such as id and
     * userID, still compiles; the tests build one with userID "404" and every other value empty.
     */
    public User(String id, String memberID, String userID, String firstName, String lastName, String email,
                String profileImg, String resume, String companyID, String createdAt, String updatedAt,
                String appToken, String phone) {
        this.id = id;
        this.memberID = memberID;
        this.userID = userID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.profileImg = profileImg;
        this.resume = resume;
        this.companyID = companyID;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.appToken = appToken;
        this.phone = phone;
    }
}
