/*
 * Plain holder for one career resource, filled through setters and read through getters, with no
 * checks on any value.
 */
package com.lanletia.models;

/**
 * A career resource (a PDF document) listed by the career-resources resource.
 */
public class Career {

    /**
     * Key strings, one per field; they do not always match the field names: _ID is "_id" while the
     * field is id, and _COMPANY_ID is "company_id" for companyID.
     */
    public static final String _ID = "_id";
    public static final String _TITLE = "title";
    public static final String _DESCRIPTION = "description";
    public static final String _FILENAME = "filename";
    public static final String _COMPANY_ID = "company_id";
    public static final String _CREATED_AT = "created_at";
    public static final String _UPDATED_AT = "updated_at";

    private String id;
    private String title;
    private String description;
    private String filename;
    private String companyID;
    private String created_at;
    private String updated_at;

    /**
     * Leaves every field null until a setter fills it.
     */
    public Career() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
