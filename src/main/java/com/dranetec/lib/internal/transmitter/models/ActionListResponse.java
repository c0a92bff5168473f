/*
 * Holds the list of Action objects that Gson reads from a response's results key.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;

import java.util.List;

public class ActionListResponse {
    @SerializedName("results")
    private List<Action> results;

    public List<Action> getResults() {
        return results;
    }
}
