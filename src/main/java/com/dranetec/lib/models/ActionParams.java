/*
 * Holds the parameters of one action in the form Gson maps them: every field but one has a
 * @SerializedName giving its snake_case JSON key. ActionParamsBuilder fills every field except
 * currentLocation through the ten-argument constructor. Afterwards only currentLocation, userId
 * and the location timeout can be changed, through setters; the other fields are read-only once
 * built. toString prints all eleven fields.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

public class ActionParams {

    @SerializedName("current_location")
    private DraneTecLocation currentLocation;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("expected_place_id")
    private String expectedPlaceId;

    @SerializedName("expected_place")
    private Place expectedPlace;

    @SerializedName("type")
    private String type;

    @SerializedName("lookup_id")
    private String lookupId;

    @SerializedName("collection_id")
    private String collectionId;

    /**
     * Holds the string that the builder's setExpectedAt produced from a Date through
     * DateTimeUtility; it is not parsed or checked here.
     */
    @SerializedName("expected_at")
    private String expectedAt;

    @Expose(serialize = false, deserialize = false)
    private Integer locationTimeoutInSeconds;

    @SerializedName("metadata")
    private JsonObject metadata;

    /**
     * Stays null unless the builder's setLookupIdAsShortCode was called, which sets it to true; no
     * path in this code sets it to false.
     */
    @SerializedName("set_lookup_id_as_short_code")
    private Boolean lookupIdAsShortCode;

    /**
     * Leaves every field null, including currentLocation, which only setCurrentLocation assigns.
     */
    public ActionParams() {

    }

    /**
     * Stores the references as given, so the Place and JsonObject passed in are shared with the
     * caller. currentLocation is not a parameter and stays null until setCurrentLocation is
     * called.
     */
    public ActionParams(String userId,
                        String expectedPlaceId,
                        Place expectedPlace,
                        String type,
                        String lookupId,
                        String collectionId,
                        String expectedAt,
                        Integer locationTimeoutInSeconds,
                        JsonObject metadata,
                        Boolean lookupIdAsShortCode) {
        this.userId = userId;
        this.expectedPlaceId = expectedPlaceId;
        this.expectedPlace = expectedPlace;
        this.type = type;
        this.lookupId = lookupId;
        this.collectionId = collectionId;
        this.expectedAt = expectedAt;
        this.locationTimeoutInSeconds = locationTimeoutInSeconds;
        this.metadata = metadata;
        this.lookupIdAsShortCode = lookupIdAsShortCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public DraneTecLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(DraneTecLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public String getExpectedPlaceId() {
        return expectedPlaceId;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }


    public String getType() {
        return type;
    }

    public String getLookupId() {
        return lookupId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getExpectedAt() {
        return expectedAt;
    }

    public Integer getLocationTimeoutInSeconds() {
        return locationTimeoutInSeconds;
    }

    public void setLocationTimeoutInSeconds(Integer locationTimeoutInSeconds) {
        this.locationTimeoutInSeconds = locationTimeoutInSeconds;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    /**
     * Returns the Boolean as stored, so null means the flag was never set, not false.
     */
    public Boolean LookupIdAsShortCode() {
        return lookupIdAsShortCode;
    }

    @Override
    public String toString() {
        return "ActionParams{" +
                "userId='" + userId + '\'' +
                ", currentLocation=" + currentLocation +
                ", expectedPlaceId='" + expectedPlaceId + '\'' +
                ", expectedPlace=" + expectedPlace +
                ", type='" + type + '\'' +
                ", lookupId='" + lookupId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", expectedAt='" + expectedAt + '\'' +
                ", locationTimeoutInSeconds=" + locationTimeoutInSeconds +
                ", metadata=" + metadata +
                ", lookupIdAsShortCode=" + lookupIdAsShortCode +
                '}';
    }
}
