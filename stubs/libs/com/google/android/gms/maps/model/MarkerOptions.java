/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), MarkerOptions. It only
 * carries the members the app calls (plus getPosition() to read the position back).
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
