/*
 * Reports whether either location provider is switched on; it does not check location permission.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.location.LocationManager;

public class MapUtils {

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public static boolean isLocationProviderAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as no provider.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
