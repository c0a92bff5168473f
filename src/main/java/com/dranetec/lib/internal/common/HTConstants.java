/*
 * Holds the string constants shared across the library: shared-preference keys, base topics for
 * device logs, relative request paths with their query fragments, and tags naming each kind of
 * request. Every field is public static final and holds plain text. The paths are fragments, not
 * full addresses, and many end in '=' or '/' so that a value or segment is appended straight after
 * them.
 */
package com.dranetec.lib.internal.common;

public class HTConstants {

    /**
     * Preference keys use the same "com.dranetec:" prefix as the request tags further down, so the
     * prefix alone does not tell a key from a tag.
     */
    public static final String PUBLISHABLE_KEY_PREFS_KEY = "com.dranetec:PublishableKey";

    public static final String HT_LOG_PREFS_KEY = "com.dranetec:Log";

    public static final String HT_DEVICE_HEALTH_PREFS_KEY = "com.dranetec:DeviceHealth";

    /**
     * Topic bases end in '/', so a suffix appended directly, e.g. "abc", gives "DeviceLogs/abc".
     */
    public static final String DEVICE_LOGS_BASE_TOPIC = "DeviceLogs/";

    public static final String DEVICE_LOGS_FILE_BASE_TOPIC = "DeviceLogsFile/";

    public static final String DEVICE_LOGS_FILE_URL = "logs_file/";

    public static final String DEVICE_LOGS_URL = "logs/";

    public static final String HT_SHARED_PREFS_KEY = "com.dranetec:SharedPreference";

    public static final String POST_REGISTRATION_TOKEN_URL = "gcmdevices/";

    public static final String USER_URL = "users/";

    /**
     * Ends in "?q=", so the search text appended directly becomes the query value, e.g.
     * "places/search/?q=cafe".
     */
    public static final String GET_PLACES = "places/search/?q=";

    public static final String GET_USER_FOR_LOOKUP_ID_URL = "users/?lookup_id=";

    /**
     * GET_ACTION_URL, ACTION_URL and CREATE_AND_ASSIGN_ACTION_URL hold the same "actions/" text
     * but are separate constants, so editing one leaves the others unchanged.
     */
    public static final String GET_ACTION_URL = "actions/";

    public static final String ACTION_COMPLETE_URL = "complete/";

    public static final String ACTION_URL = "actions/";

    /**
     * Unlike the other paths, this starts as well as ends with '/', so it follows a segment with
     * no trailing slash, e.g. "x" plus this gives "x/assign_actions/".
     */
    public static final String ASSIGN_ACTION_URL = "/assign_actions/";

    public static final String CREATE_AND_ASSIGN_ACTION_URL = "actions/";

    /**
     * Begins with '&', so it extends a query already opened by a '?' fragment such as the
     * lookup-id paths below, e.g. "actions/?lookup_id=7&type=pickup".
     */
    public static final String ACTION_TYPE = "&type=";

    public static final String GET_ACTION_FOR_COLLECTION_ID_URL = "actions/?collection_id=";

    public static final String GET_ACTION_FOR_LOOKUP_ID_URL = "actions/?lookup_id=";

    public static final String GET_ACTION_FOR_SHORT_CODE_URL = "actions/?short_code=";

    /**
     * Consumer view of actions: the users carrying them out and their actions. Ends in '=' so a
     * comma-separated list of action ids follows it.
     */
    public static final String TRACK_ACTION_URL = "actions/track/?id=";

    /**
     * A bare path segment, whereas the bulk cancel and complete paths below end in '=' and take an
     * id directly after them.
     */
    public static final String CANCEL_ACTION_URL = "cancel/";

    public static final String CANCEL_ACTION_WITH_LOOKUPID_URL = "cancel_actions/?action_lookup_id=";

    public static final String CANCEL_ACTION_WITH_COLLECTIONID_URL = "cancel_actions/?action_collection_id=";

    public static final String COMPLETE_ACTION_WITH_COLLECTIONID_URL = "complete_actions/?action_collection_id=";

    public static final String COMPLETE_ACTION_WITH_LOOKUPID_URL = "complete_actions/?action_lookup_id=";

    public static final String GET_SIMULATED_POLYLINE_URL = "simulate/?origin=";

    public static final String GET_PLACELINE = "placeline/?date=";

    /**
     * An ETA query is built in order: this prefix plus the origin, then GET_ETA_DESTINATION_PARAM
     * plus the destination, then GET_ETA_VEHICLE_TYPE_PARAM plus the type, e.g.
     * "get_eta/?origin=A&destination=B&vehicle_type=car"; the two '&' fragments only make sense
     * after this one.
     */
    public static final String GET_ETA_URL = "get_eta/?origin=";

    public static final String GET_ETA_DESTINATION_PARAM = "&destination=";

    public static final String GET_ETA_VEHICLE_TYPE_PARAM = "&vehicle_type=";

    /**
     * Tags share the "com.dranetec:" prefix; keep each value distinct from the rest.
     */
    public static final String GET_ACTION_FOR_COLLECTION_ID_TAG = "com.dranetec:GetActionForCollectionID";

    public static final String POST_REGISTRATION_TOKEN_TAG = "com.dranetec:PostRegistrationToken";

    public static final String CREATE_USER_TAG = "com.dranetec:CreateUser";

    public static final String UPDATE_USER_TAG = "com.dranetec:UpdateUser";

    public static final String GET_USER_TAG = "com.dranetec:GetUser";

    public static final String GET_USER_FOR_LOOKUP_ID_TAG = "com.dranetec:GetUserForLookupID";

    public static final String GET_ACTION_TAG = "com.dranetec:GetAction";

    public static final String CREATE_AND_ASSIGN_ACTION_TAG = "com.dranetec:CreateAndAssignAction";

    public static final String ACTION_COMPLETE_TAG = "com.dranetec:CompleteAction";

    public static final String ASSIGN_ACTION_TAG = "com.dranetec:AssignAction";

    public static final String GET_ACTION_FOR_LOOKUP_ID_TAG = "com.dranetec:GetActionForLookupID";

    public static final String GET_ACTION_FOR_SHORT_CODE_TAG = "com.dranetec:GetActionForShortCode";

    public static final String CANCEL_ACTION_TAG = "com.dranetec:CancelAction";

    public static final String GET_PLACES_TAG = "com.dranetec:Place";

    public static final String GET_SIMULATED_POLYLINE_TAG = "com.dranetec:GetSimulatedPolyline";

    public static final String COMPLETE_ACTION_WITH_LOOKUPID_TAG = "com.dranetec:CompleteActionWithLookupId";

    public static final String COMPLETE_ACTION_WITH_COLLECTIONID_TAG = "com.dranetec:CompleteActionWithCollectionId";

    public static final String CANCEL_ACTION_WITH_LOOKUPID_TAG = "com.dranetec:CancelActionWithLookupId";

    public static final String CANCEL_ACTION_WITH_COLLECTIONID_TAG = "com.dranetec:CancelActionWithCollectionId";

    public static final String GET_PLACELINE_TAG = "com.dranetec:GetPlaceline";

    public static final String GET_ETA_TAG = "com.dranetec:GetETA";

    public static final String TRACK_ACTION_TAG = "com.dranetec:TrackAction";
}
