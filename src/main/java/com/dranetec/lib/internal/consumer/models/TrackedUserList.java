package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.models.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Maintains the list of TrackedUsers that are being actively tracked.
 *
 * This class provides easy access to all users and actions. It offers convenient methods based
 * on the type of object required.
 */
public class TrackedUserList {

    /**
     * Both IDs are null until added and become null again after removal. The remove methods return
     * the prior value, which may be null.
     */
    private String lookupId = null;
    private String collectionId = null;

    /**
     * Keyed by user ID and action ID. HashMap accepts a null key, so entries without an ID share
     * the null key and a later one replaces the earlier.
     */
    private HashMap<String, TrackedUser> trackedUsersList = new HashMap<String, TrackedUser>();
    private HashMap<String, Action> trackedActionsList = new HashMap<String, Action>();

    /**
     * Retrieves the LookupId tag associated with the current session
     *
     * @return
     */
    public String getLookupId() {
        return lookupId;
    }

    /**
     * Retrieves the Collection ID associated with the current session
     *
     * @return
     */
    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Associates an LookupId with the current session
     *
     * @param lookupId
     */
    public void addLookupId(String lookupId) {
        this.lookupId = lookupId;
    }

    /**
     * Associates a collection ID with the current session
     *
     * @param collectionId
     */
    public void addCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Dissociates the lookupId with the current session, and then returns the Id
     *
     * @return lookupId
     */
    public String removeLookupId() {
        String id = this.lookupId;
        this.lookupId = null;
        return id;
    }

    /**
     * Dissociates the collectionId with the current session, and then returns the Id
     *
     * @return collectionId
     */
    public String removeCollectionId() {
        String id = this.collectionId;
        this.collectionId = null;
        return id;
    }

    /**
     * Retrieves the list of all TrackedUser IDs
     *
     * @return
     */
    public ArrayList<String> getUserIDList() {
        return new ArrayList<String>(trackedUsersList.keySet());
    }

    /**
     * Retrieves the list of all Action IDs
     * @return
     */
    public ArrayList<String> getActionIDList() {
        // Unlike getUserIDList, this returns null rather than an empty list when no actions are
        // held.
        return trackedActionsList.keySet().isEmpty() ? null :
                new ArrayList<String>(trackedActionsList.keySet());
    }

    /**
     * Retrieves the list of all Actions for a specified TrackedUser ID.
     *
     * @param userID {@link String} TrackedUser ID
     * @return
     */
    public ArrayList<String> getActionIDList(String userID) {
        // Returns null for an unknown user ID, so callers must check before iterating.
        TrackedUser user = trackedUsersList.get(userID);

        return (user != null) ? user.getActionIds() : null;
    }
    /**
     * Returns the entire list of {@link TrackedUser} available in this {@link TrackedUserList}
     * instance.
     *
     * @return ArrayList<TrackedUser>
     */
    public ArrayList<TrackedUser> getTrackedUsersList() {
        return new ArrayList<TrackedUser>(trackedUsersList.values());
    }

    /**
     * Returns the entire list of {@link Action} available in this {@link TrackedUserList}
     * instance.
     * @return
     */
    public ArrayList<Action> getActionsList() {
        return new ArrayList<Action>(trackedActionsList.values());
    }

    /**
     * Returns a specific set of {@link Action}s associated to this {@link TrackedUserList}
     * instance.
     * @param actionIDs
     * @return
     */
    public ArrayList<Action> getActionsList(List<String> actionIDs) {
        // Null or empty input gives null. IDs that are not held are skipped, and a repeated ID
        // adds its action twice.
        if (actionIDs == null || actionIDs.size() == 0) {
            return null;
        }
        ArrayList<Action> trackedActions = new ArrayList<Action>();
        if (actionIDs != null) {
            for (String actionID : actionIDs) {
                if (trackedActionsList.get(actionID) != null) {
                    trackedActions.add(trackedActionsList.get(actionID));
                }
            }
        }
        return trackedActions;
    }

    /**
     * Retrieves a specified {@link TrackedUser} from this {@link TrackedUserList} instance.
     *
     * @param userId
     * @return
     */
    public TrackedUser getTrackedUser(String userId) {
        return (trackedUsersList == null) ? null : trackedUsersList.get(userId);
    }

    /**
     * Removes a specified {@link TrackedUser} from this {@link TrackedUserList} instance.
     *
     * @param userId
     */
    public void removeTrackedUser(String userId) {
        if (trackedUsersList != null) {
            trackedUsersList.remove(userId);
        }
    }

    /**
     * Returns the {@link Action} specified by an Action ID.
     *
     * @param actionId {@link String} Action Id
     * @return
     */
    public Action getAction(String actionId) {
        return (trackedActionsList == null) ? null : trackedActionsList.get(actionId);
    }

    /**
     * Associates a List of trackedUser objects to this TrackedUserList
     *
     * @param newTrackedUserList
     */
    public void addTrackedUsers(List<TrackedUser> newTrackedUserList) {
        // Null or empty input leaves the current users untouched.
        if (newTrackedUserList == null || newTrackedUserList.size() == 0) {
            return;
        }
        // Only users are cleared here. Actions from earlier calls remain and are replaced only by
        // actions with matching IDs.
        trackedUsersList.clear();
        String uid;
        for (TrackedUser user : newTrackedUserList) {

            if (user != null) {
                if (user.getUser() != null) {
                    uid = user.getUser().getId();
                } else {
                    uid = null;
                }
                // A later user with the same ID replaces the earlier one. Users without a user
                // object all land on the null key.
                trackedUsersList.put(uid, user);
                addActions(user.getActionsList());
            }
        }
    }

    /**
     * Removes an {@link Action} object from an associated {@link TrackedUser} and removes the
     * Action from this {@link TrackedUserList}
     *
     * @param actionId
     * @param userId
     * @return
     */
    public Action removeAction(String actionId, String userId) {
        // The action leaves the map even when the user is unknown. The user receives null if the
        // action ID was not held.
        Action removedAction = trackedActionsList.remove(actionId);
        if (trackedUsersList.get(userId) != null) {
            trackedUsersList.get(userId).removeAction(removedAction);
        }
        return removedAction;
    }

    /**
     * Removes all Action objects from this TrackedUserList
     */
    public void clearAllActions() {
        trackedActionsList.clear();
    }

    /**
     * Returns true if all Actions are no longer published to be shown
     *
     * @return
     */
    public boolean areAllActionsCompleted() {
        if (trackedActionsList.size() == 0)
            return true;

        // Null entries are skipped here, while getActiveActionIDList counts them as active. An
        // action with no display counts as not completed.
        for (Action action : trackedActionsList.values()) {
            if (action == null) {
                continue;
            }
            if (action.getActionDisplay() == null || !action.getActionDisplay().isShowSummary()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a list of IDs for Actions marked to be active
     *
     * @return
     */
    public ArrayList<String> getActiveActionIDList() {
        ArrayList<String> activeActionIDList = new ArrayList<String>();

        if (trackedActionsList != null && !trackedActionsList.isEmpty()) {
            for (String key : trackedActionsList.keySet()) {
                Action trackedAction = trackedActionsList.get(key);

                if (trackedAction == null || trackedAction.getActionDisplay() == null || !trackedAction
                        .getActionDisplay().isShowSummary()) {
                    activeActionIDList.add(key);
                }
            }
        }
        // Returns null, not an empty list, when every action shows its summary or no actions are
        // held.
        return activeActionIDList.isEmpty() ? null : activeActionIDList;
    }

    /**
     * Associates a list of actions to this TrackedUserList instance.
     *
     * @param actionsList {@link Action} list
     */
    private void addActions(List<Action> actionsList) {
        if (actionsList == null || actionsList.size() == 0) {
            return;
        }
        String aid;
        for (Action action : actionsList) {
            if (action != null) {
                aid = action.getId();
            } else {
                aid = null;
            }
            // A null action, or an action with a null ID, is stored under the null key.
            trackedActionsList.put(aid, action);
        }
    }
}
