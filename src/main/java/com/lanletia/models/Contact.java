/*
 * Holds one office's details, filled through setters with no validation. Only state and
 * isCorporateOffice start with a non-null value, so a fresh instance can be told apart from a
 * filled one by its state.
 */
package com.lanletia.models;

/**
 * A company office, read from the locations resource or the local database.
 */
public class Contact {

    private String id;
    private String name;
    private String address;
    private String addressTwo;
    private String city;
    // "" so that a new, unfilled Contact can stand for "no office" in state comparisons.
    private String state = "";
    private String zip;
    private String phone;
    private String email;
    private String websiteUrl;
    /**
     * Latitude and longitude are kept as the strings given, so any numeric use must parse them and
     * handle null or non-numeric text there.
     */
    private String geoLat;
    private String geoLong;
    // 1 = corporate office; stays 0 (not corporate) when the server sends null.
    private int isCorporateOffice;
    private String updatedAt;

    /**
     * Every field starts null except state (""), and isCorporateOffice, which starts at 0, so
     * getState returns "" rather than null for a new Contact.
     */
    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressTwo() {
        return addressTwo;
    }

    public void setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    /**
     * Accepts null, which replaces the "" default, so after setState(null) a caller comparing
     * states must allow for null.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getGeoLat() {
        return geoLat;
    }

    public void setGeoLat(String geoLat) {
        this.geoLat = geoLat;
    }

    public String getGeoLong() {
        return geoLong;
    }

    public void setGeoLong(String geoLong) {
        this.geoLong = geoLong;
    }

    public int getIsCorporateOffice() {
        return isCorporateOffice;
    }

    /**
     * Any int is accepted and stored unchanged; no range check is made.
     */
    public void setIsCorporateOffice(int isCorporateOffice) {
        this.isCorporateOffice = isCorporateOffice;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
