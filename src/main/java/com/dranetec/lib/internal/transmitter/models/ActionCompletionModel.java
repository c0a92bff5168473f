/*
 * Carries when and where an action was completed, as a Serializable object whose fields Gson maps
 * to completion_time and completion_location.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.DraneTecLocation;

import java.io.Serializable;

public class ActionCompletionModel implements Serializable {
    @SerializedName("completion_time")
    String completionTime;

    @SerializedName("completion_location")
    GeoJSONLocation completionLocation;

    public ActionCompletionModel(String completionTime, DraneTecLocation location) {
        this.completionTime = completionTime;
        // A null location leaves completionLocation null. Otherwise the location's GeoJSON form is
        // stored rather than the location itself.
        if(location!=null) {
            this.completionLocation = location.getGeoJSONLocation();
        }
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public GeoJSONLocation getCompletionLocation() {
        return completionLocation;
    }
}
