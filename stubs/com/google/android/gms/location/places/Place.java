// Stand-in for Google Places' Place: a place's name, address, coordinates and type codes.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Place {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<Integer> types;

    /**
     * Place is a final class here, built only inside this package, unlike the Places API, where
     * Place is an interface.
     */
    Place(String id, String name, String address, LatLng latLng, List<Integer> types) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** Same as getLatLng. */
    public LatLng e() {
        return latLng;
    }

    /** The name. */
    public CharSequence d() {
        return name;
    }

    /** The address. */
    public CharSequence c() {
        return address;
    }

    /** The type codes (see places.json). */
    public List<Integer> b() {
        return types;
    }

    @Override
    public String toString() {
        return "Place{" + id + ", " + name + ", " + latLng + "}";
    }
}
