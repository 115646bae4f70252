/*
 * Holds one job posting that Gson fills from the jobs resource through the SerializedName keys, or
 * that setters fill from stored rows. It is Serializable, so a whole Job can be passed as one
 * value, and Match extends it with a read flag. The server keys differ from the field names in
 * spelling and case, so each annotation must match the JSON exactly.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A job posting, read from the jobs resource or the local database.
 */
public class Job implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
     * adding a member does not by itself make earlier serialized Job objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No annotation, so Gson fills it from a key named exactly "_id"; it is separate from id,
     * which comes from "job_id", and it has no setter here.
     */
    private String _id;

    @SerializedName("job_id")
    private String id;

    @SerializedName("job_title")
    private String jobTitle;

    /**
     * dateEnter holds "dateenter" and dateEnterString holds "dateenter_str"; the two are kept
     * apart and neither is derived from the other in this class.
     */
    @SerializedName("dateenter")
    private String dateEnter;

    @SerializedName("dateenter_str")
    private String dateEnterString;

    @SerializedName("job_desc")
    private String jobDesc;

    /**
     * Gson matches key names case-sensitively, so "Jobscity" and "Jobsstate" must keep their
     * capital letters for these fields to be filled.
     */
    @SerializedName("Jobscity")
    private String jobCity;

    @SerializedName("Jobsstate")
    private String jobState;

    @SerializedName("Reference")
    private String reference;

    @SerializedName("Job_Category")
    private String jobCategory;

    private String email;

    @SerializedName("ApplyLink")
    private String applyLink;

    @SerializedName("employment_term")
    private String jobEmploymentTerm;

    // Local only: "true" once applied, otherwise null.
    private String jobApplied;

    /**
     * Like jobApplied and uniqueKey, it has no annotation, so Gson would only fill it from a key
     * spelled exactly like the field.
     */
    private String dateApplied;

    private String uniqueKey;

    /**
     * Every field starts null; a JSON object missing a key leaves that field null.
     */
    public Job() {
    }

    public String get_id() {
        return _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDateEnter() {
        return dateEnter;
    }

    public void setDateEnter(String dateEnter) {
        this.dateEnter = dateEnter;
    }

    public String getDateEnterString() {
        return dateEnterString;
    }

    public void setDateEnterString(String dateEnterString) {
        this.dateEnterString = dateEnterString;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getJobCity() {
        return jobCity;
    }

    public void setJobCity(String jobCity) {
        this.jobCity = jobCity;
    }

    public String getJobState() {
        return jobState;
    }

    public void setJobState(String jobState) {
        this.jobState = jobState;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getJobCategory() {
        return jobCategory;
    }

    public void setJobCategory(String jobCategory) {
        this.jobCategory = jobCategory;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getApplyLink() {
        return applyLink;
    }

    public void setApplyLink(String applyLink) {
        this.applyLink = applyLink;
    }

    public String getJobEmploymentTerm() {
        return jobEmploymentTerm;
    }

    public void setJobEmploymentTerm(String jobEmploymentTerm) {
        this.jobEmploymentTerm = jobEmploymentTerm;
    }

    public String getJobApplied() {
        return jobApplied;
    }

    public void setJobApplied(String jobApplied) {
        this.jobApplied = jobApplied;
    }

    public String getDateApplied() {
        return dateApplied;
    }

    public void setDateApplied(String dateApplied) {
        this.dateApplied = dateApplied;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
