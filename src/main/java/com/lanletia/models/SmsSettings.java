/*
 * Holds what an SMS apply needs: the number to send to, the message text, and which job and member
 * field names to include, all as plain strings set one by one.
 */
package com.lanletia.models;

/**
 * SMS apply settings: target number, message and the job/member field names to send.
 */
public class SmsSettings {

    private String number;
    private String message;
    /**
     * Field names are kept as one string each, not as lists, so splitting them into separate names
     * is left to the caller.
     */
    private String jobFields;
    private String memberFields;

    public SmsSettings() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getJobFields() {
        return jobFields;
    }

    public void setJobFields(String jobFields) {
        this.jobFields = jobFields;
    }

    public String getMemberFields() {
        return memberFields;
    }

    public void setMemberFields(String memberFields) {
        this.memberFields = memberFields;
    }
}
