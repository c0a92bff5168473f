/*
 * Holds a named place as a Serializable record mapped by Gson. The id comes only from
 * deserialization, since it has no setter. The name, address and location can also be set in code.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named place: an action's expected, started or completed place, or the place of a stop.
 */
public class Place implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("location")
    private GeoJSONLocation location;

    /**
     * Leaves every field null, so a Place built in code has no id, and its location stays null
     * until setLocation is called.
     */
    public Place() {
    }

    public String getId() {
        return id;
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

    public GeoJSONLocation getLocation() {
        return location;
    }

    public void setLocation(GeoJSONLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "Place{id='" + id + "', name='" + name + "', address='" + address + "', location=" + location + "}";
    }
}
