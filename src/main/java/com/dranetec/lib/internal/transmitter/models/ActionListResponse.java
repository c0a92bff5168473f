package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.a.c;
import com.dranetec.lib.models.Action;

import java.util.List;

public class ActionListResponse {
    @c(a = "results")
    private List<Action> results;

    /**
     * Returns the held list itself, not a copy; null while unset.
     */
    public List<Action> getResults() {
        return results;
    }
}
