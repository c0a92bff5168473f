/*
 * Carries one user and that user's actions, filled from the JSON keys "user" and "actions" through
 * Gson's SerializedName mapping, and offers id extraction and removal over the action list.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ExpandedUser;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackedUser implements Serializable {

    @SerializedName("user")
    private ExpandedUser user;

    @SerializedName("actions")
    private ArrayList<Action> actionsList;

    public ExpandedUser getUser() {
        return user;
    }

    public ArrayList<Action> getActionsList() {
        return actionsList;
    }

    public ArrayList<String> getActionIds() {
        // Stays null when there are no actions, so callers get null rather than an empty list when
        // the list is null or empty.
        ArrayList<String> actionIds = null;
        if (actionsList != null && actionsList.size() != 0) {
            actionIds = new ArrayList<String>();
            for (Action action : actionsList) {
                actionIds.add(action.getId());
            }
        }

        return actionIds;
    }

    public void removeAction(Action action) {
        // Does nothing for a null action or an absent or empty list; otherwise ArrayList.remove
        // drops only the first element equal to the action.
        if (null != action && actionsList != null && !actionsList.isEmpty()) {
            actionsList.remove(action);
        }
    }

    @Override
    public String toString() {
        return "TrackedUser{" +
                "user=" + user +
                ", actionsList=" + actionsList +
                '}';
    }
}
