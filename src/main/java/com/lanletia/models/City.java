package com.lanletia.models;

/**
 * A city taken from the stored jobs (one row of TBL_CITY).
 */
public class City {

    private String id;
    private String cityName;

    public City(String id, String cityName) {
        this.id = id;
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
