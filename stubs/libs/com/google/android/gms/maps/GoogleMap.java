/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), GoogleMap. It only carries
 * the members the app calls, plus getMarkers() and getCameraTarget() so tests can read what the app
 * put on the map. It draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;

    GoogleMap() {
    }

    /** Removes all markers. */
    public void clear() {
        markers.clear();
    }

    /** Accepted and ignored: there is no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /** The options of the markers added since the last clear(), oldest first (read-only). */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The target of the last moveCamera, or null before the first one. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
