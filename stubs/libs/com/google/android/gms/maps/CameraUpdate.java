/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), CameraUpdate. It only carries
 * the members the app calls. Made by CameraUpdateFactory and read by GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
