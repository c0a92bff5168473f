package com.dranetec.lib.models;

import com.google.gson.a.a;
import com.google.gson.a.c;
import com.google.gson.m;

/**
 * Holds the values for one action. Every field is an object type, so a value that was never set
 * stays null rather than 0 or false.
 */
public class ActionParams {

    @c(a = "current_location")
    private DraneTecLocation currentLocation;

    @c(a = "user_id")
    private String userId;

    @c(a = "expected_place_id")
    private String expectedPlaceId;

    @c(a = "expected_place")
    private Place expectedPlace;

    @c(a = "type")
    private String type;

    @c(a = "lookup_id")
    private String lookupId;

    @c(a = "collection_id")
    private String collectionId;

    @c(a = "expected_at")
    private String expectedAt;

    @a(a = false, b = false)
    private Integer locationTimeoutInSeconds;

    @c(a = "metadata")
    private m metadata;

    @c(a = "set_lookup_id_as_short_code")
    private Boolean lookupIdAsShortCode;

    /**
     * Leaves every field null.
     */
    public ActionParams() {

    }

    /**
     * Takes every field except currentLocation, which stays null until setCurrentLocation is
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
                        m metadata,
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

    /**
     * May be null. Unlike most fields here, it can be changed after construction.
     */
    public Integer getLocationTimeoutInSeconds() {
        return locationTimeoutInSeconds;
    }

    public void setLocationTimeoutInSeconds(Integer locationTimeoutInSeconds) {
        this.locationTimeoutInSeconds = locationTimeoutInSeconds;
    }

    public m getMetadata() {
        return metadata;
    }

    /**
     * When built through ActionParamsBuilder, this is either true or null, never false.
     */
    public Boolean LookupIdAsShortCode() {
        return lookupIdAsShortCode;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in quotes, so a null one prints as 'null'. This looks the same
        // as the literal text "null".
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
