/*
 * Collects action parameters through chained setters, each of which returns this, and hands them
 * to ActionParams in build(). Three setters convert their input first. The Android Places overload
 * copies e()'s a and b, plus the text of c() and d(), into a library Place. setMetadata reparses
 * an org.json object into a Gson JsonObject, and setExpectedAt turns a Date into a string. Nothing
 * is validated, and each call to build() makes a new ActionParams from the current values.
 */
package com.dranetec.lib.models;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

import java.util.Date;

import org.json.JSONObject;

public class ActionParamsBuilder {
    private String userId;
    private String expectedPlaceId;
    private Place expectedPlace;
    private String type;
    private String lookupId;
    private String collectionId;
    private String expectedAt;
    private Integer locationTimeoutInSeconds;
    private JsonObject metadata;
    private Boolean lookupIdAsShortCode;

    public ActionParamsBuilder() {

    }

    public ActionParamsBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ActionParamsBuilder setExpectedPlaceId(String expectedPlaceId) {
        this.expectedPlaceId = expectedPlaceId;
        return this;
    }

    public ActionParamsBuilder setExpectedPlace(Place expectedPlace) {
        this.expectedPlace = expectedPlace;
        return this;
    }

    /**
     * Replaces expectedPlace only when e() is non-null; otherwise any Place set earlier is kept.
     * Address and name become null when c() or d() return null, and a null argument throws
     * NullPointerException.
     */
    public ActionParamsBuilder setExpectedPlace(com.google.android.gms.location.places.Place expectedPlace) {
        if (expectedPlace.e() != null) {
            Place place = new Place();
            place.setLocation(new GeoJSONLocation(expectedPlace.e().a, expectedPlace.e().b));
            place.setAddress(expectedPlace.c() != null ? expectedPlace.c().toString() : null);
            place.setName(expectedPlace.d() != null ? expectedPlace.d().toString() : null);
            this.expectedPlace = place;
        }
        return this;
    }

    public ActionParamsBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ActionParamsBuilder setLookupId(String lookupId) {
        this.lookupId = lookupId;
        return this;
    }

    public ActionParamsBuilder setCollectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    public ActionParamsBuilder setExpectedAt(Date date) {
        this.expectedAt = DateTimeUtility.getFormattedTime(date);
        return this;
    }

    public ActionParamsBuilder setLocationTimeoutInSeconds(Integer locationTimeoutInSeconds) {
        this.locationTimeoutInSeconds = locationTimeoutInSeconds;
        return this;
    }

    /**
     * An empty JSONObject leaves metadata as it was, which is null unless it was set before. A
     * non-empty object is printed and parsed back into an object, so the cast holds. A null
     * argument throws NullPointerException at json.length().
     */
    public ActionParamsBuilder setMetadata(JSONObject json) {
        if (json.length() > 0) {
            this.metadata = (JsonObject) new JsonParser().parse(json.toString());
        }
        return this;
    }

    /**
     * Takes no argument, so the flag can only be switched to true; a builder that never calls this
     * leaves it null.
     */
    public ActionParamsBuilder setLookupIdAsShortCode () {
        this.lookupIdAsShortCode = true;
        return this;
    }

    /**
     * The builder does not carry currentLocation; set it on the result with setCurrentLocation.
     */
    public ActionParams build() {
        return new ActionParams(userId, expectedPlaceId, expectedPlace, type, lookupId, collectionId, expectedAt, locationTimeoutInSeconds, metadata, lookupIdAsShortCode);
    }
}
