/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), Marker. It only carries the
 * members the app calls: none, the app ignores the marker GoogleMap.addMarker returns.
 */
package com.google.android.gms.maps.model;

public class Marker {
}
