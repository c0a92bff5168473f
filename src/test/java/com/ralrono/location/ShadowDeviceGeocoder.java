/*
 * Stands in for Geocoder under Robolectric: a geocoder is always reported present, and every
 * reverse lookup returns one English address whose first line carries the coordinates, so a moved
 * pin gets another address; maxResults is ignored.
 */
package com.ralrono.location;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test device's geocoder: it names the street at a point by its coordinates, so a moved pin
 * gets another address; the city is Pune.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.ENGLISH);
        // Coordinates are rounded to four places, e.g. 1.23456, 2.5 gives "Street at 1.2346,
        // 2.5000, Pune".
        address.setAddressLine(0, String.format(Locale.ENGLISH, "Street at %.4f, %.4f, Pune", latitude, longitude));
        address.setLocality("Pune");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
