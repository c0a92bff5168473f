package com.dranetec.lib.models;

import com.google.gson.a.c;

import java.util.List;

/**
 * Keeps the given list reference instead of a copy. Changes the caller makes to that list
 * afterwards show up here.
 */
public class AssignActionsModel {
    @c(a = "action_ids")
    private List<String> actionIds;
    @c(a = "current_location")
    private DraneTecLocation currentLocation;

    public AssignActionsModel(List<String> actionIds, DraneTecLocation currentLocation) {
        this.actionIds = actionIds;
        this.currentLocation = currentLocation;
    }

    @Override
    public String toString() {
        return "{" +
                "actionIds=" + actionIds +
                ", currentLocation=" + currentLocation +
                '}';
    }
}
