/*
 * Gson fills the tracked-user list from the JSON "results" array, and the getter returns that list
 * as parsed.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Model for a TrackedUserListResponse object.
 */
public class TrackedUserListResponse {
    @SerializedName("results")
    private List<TrackedUser> trackedUsers;

    public List<TrackedUser> getTrackedUsers() {
        return trackedUsers;
    }

    @Override
    public String toString() {
        // If "results" was absent, trackedUsers stays null and this call throws
        // NullPointerException.
        return "TrackedUserListResponse{" +
                "trackedUsers=" + Arrays.toString(trackedUsers.toArray());
    }
}
