package com.dranetec.lib;

import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.UserParams;

import java.util.Date;
import java.util.List;

/**
 * <tt>Use @link {@link DraneTec} to start background tracking for DraneTec SDK</tt>
 *
 * @see DraneTecEventCallback */
public class DraneTec {

    /** Use to check location permission in your app */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 0;
    /** Use to check location services required in your app */
    public static final int REQUEST_CODE_LOCATION_SERVICES = 1;

    /**
     * init
     * @param context Context
     * @param publishableKey Publishable key of your DraneTec account
     */
    public static void initialize(Context context, String publishableKey) {
        // This class keeps no state beyond the two request codes; every method forwards to the
        // single DraneTecImpl instance, so the behaviour lives there.
        DraneTecImpl.getInstance().initialize(context, publishableKey);
    }

    /**
     * Use DraneTecEventCallback to handle any DraneTec events. </br>
     * Register callback before you make any subsequent calls to the SDK
     *
     * @see DraneTecEventCallback
     *
     * @param draneTecEventCallback Callback for notify on DraneTec events
     */
    public static void setCallback(DraneTecEventCallback draneTecEventCallback) {
        DraneTecImpl.getInstance().setCallback(draneTecEventCallback);
    }

    /**
     * Use performance feature to see real time GPS sattellite information
     *
     * @see GnssStatus.Callback
     *
     * @param gnssStatusCallback the callback which can be registered to get notified on GPS sattelite events
     */
    public static void setGnssStatusCallback(@NonNull GnssStatus.Callback gnssStatusCallback) {
        // GnssStatus was added in Android API level 24, so apps that support older versions must
        // guard calls to this method.
        DraneTecImpl.getInstance().setGnssStatusCallback(gnssStatusCallback);
    }

    /**
     * Creates a new instance of @link{User} or returns
     * metadata of @link{User} for which phone, name and lookupId
     * matches with existing @link{User}.
     * @param userParams An object of @link{UserParams} that contains
     * the @link{User} params for the @link{User} to create.
     * @param draneTecCallback callback to return metadata for the @link{User} on sucessful creation,
     * or error if creation failed.
     */
    public static void getOrCreateUser(@Nullable final UserParams userParams,
                                       @NonNull final DraneTecCallback draneTecCallback) {
        // A null userParams is replaced by an empty UserParams, so createUser never receives null
        // from this method.
        final UserParams userParams1;
        if (userParams == null) {
            userParams1 = new UserParams();
        } else {
            userParams1 = userParams;
        }
        DraneTecImpl.getInstance().createUser(userParams1, draneTecCallback);
    }

    /**
     * Updates an existing @link{User} with new params
     * @param userParams An object of @link{UserParams} that contains
     * the @link{User} params for the @link{User} to update.
     * @param draneTecCallback callback to return metadata for the @link{User} on sucessful update,
     * or error if updation failed.
     */
    public static void updateUser(@Nullable final UserParams userParams,
                                       @NonNull final DraneTecCallback draneTecCallback) {
        // Same null substitution as in getOrCreateUser, applied before updateUser is called.
        final UserParams userParams1;
        if (userParams == null) {
            userParams1 = new UserParams();
        } else {
            userParams1 = userParams;
        }
        DraneTecImpl.getInstance().updateUser(userParams1, draneTecCallback);
    }

    /** check if @link{android.Manifest.permission#ACCESS_FINE_LOCATION} permission is available
     *
     * @param context Context
     *
     * @return <tt>true</tt>   if @link{android.Manifest.permission#ACCESS_FINE_LOCATION} permission is available
     * <br> <tt>false</tt>  if @link{android.Manifest.permission#ACCESS_FINE_LOCATION} permission is not available
     */
    @CheckResult
    public static boolean checkLocationPermission(Context context) {
        // DraneTecUtils answers this from the given context rather than through the shared
        // instance.
        return DraneTecUtils.isLocationPermissionAvailable(context);
    }

    /**
     * request runtime @link{android.Manifest.permission#ACCESS_FINE_LOCATION} permission.
     *
     * @param activity   Activity (Override onRequestPermissionsResult in your activity)
     */
    public static void requestPermissions(Activity activity) {
        DraneTecImpl.getInstance().requestPermissions(activity);
    }

    /**
     * request runtime @link{android.Manifest.permission#ACCESS_FINE_LOCATION} permission with app's default
     * message dialog.
     * @deprecated Use <code>@link{requestPermissions(activity, location_permission_title, permission_settings_message)}</code>
     *
     * @param activity      Activity  (Override onRequestPermissionsResult in your activity)
     * @param description   an optional string, description on why location permission is required by the app
     */
    @Deprecated
    public static void requestPermissions(Activity activity, String description) {
        // The deprecated overload has no title, so null is passed in the title slot.
        DraneTecImpl.getInstance()
                .requestPermissions(activity, null, description);
    }

    /**
     * request runtime @link{android.Manifest.permission#ACCESS_FINE_LOCATION} permission.
     *
     * @param activity      Activity  (Override onRequestPermissionsResult in your activity)
     * @param title         title of the permission dialog
     * @param description   an optional string, description on why location permission is required by the app
     */
    public static void requestPermissions(Activity activity, String title, String description) {
        DraneTecImpl.getInstance().requestPermissions(activity, title, description);
    }

    /** check if location services are enabled by the user
     *
     * @param context Context
     *
     * @return <tt>true</tt>   if location services are enabled
     * <br> <tt>false</tt>  if location services are not enabled
     */
    @CheckResult
    public static boolean checkLocationServices(Context context) {
        // Like checkLocationPermission, this does not go through DraneTecImpl.
        return DraneTecUtils.isLocationEnabled(context);
    }

    /**
     * requests location services
     *
     * @param activity Activity
     */
    public static void requestLocationServices(Activity activity) {
        // Passes a null callback; only the deprecated overload below forwards one supplied by the
        // caller.
        DraneTecImpl.getInstance().requestLocationServices(activity, null);
    }

    /**
     * requests location services.
     *
     * @param activity Activity
     * @deprecated Use <code>@link{requestLocationServices(activity)}</code>
     */
    @Deprecated
    public static void requestLocationServices(Activity activity, DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().requestLocationServices(activity, draneTecCallback);
    }

    /**
     * Returns current location of the device. When the call is successful
     * @link{DraneTecLocation} object will be returned. Otherwise error will be returned
     *
     * @param draneTecCallback Callback for notify on DraneTec events
     */
    public static void getCurrentLocation(@NonNull DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getCurrentLocation(draneTecCallback);
    }

    /**
     * Returns the estimated travel duration to reach from current location of the device to
     * the given destination location. If the call is unsuccessful error is returned
     *
     * @param destinationLocation The destination location
     *
     * @param vehicleType The mode of transport.
     *
     * @param draneTecCallback Callback for notify on DraneTec events
     *
     * @see VehicleType
     */
    public static void getETA(@NonNull LatLng destinationLocation,
                              @Nullable VehicleType vehicleType,
                              @NonNull DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getETA(destinationLocation, vehicleType, draneTecCallback);
    }

    /**
     * Start location tracking for the user.
     *
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    public static void startTracking(@Nullable final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().startTracking(draneTecCallback);
    }

    /**
     * Start location tracking for the user.
     */
    public static void startTracking() {
        // The no-argument form hands the implementation a null callback, which the overload above
        // also accepts.
        DraneTecImpl.getInstance().startTracking(null);
    }

    /**
     * Start mock location tracking between the given source and destination locations.
     * This methods are helpful while doing development and testing
     *
     * @param sourceLocation  Location where the mock tracking starts
     * @param destinationLocation  Location where the mock tracking ends
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void startMockTracking(final LatLng sourceLocation, final LatLng destinationLocation, @Nullable final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().startMockTracking(sourceLocation, destinationLocation, draneTecCallback);
    }

    /**
     * Start mock location tracking towards the given destination location.
     * This methods are helpful while doing development and testing
     *
     * @param destinationLocation  Location where the mock tracking ends
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void startMockTracking(final LatLng destinationLocation, @Nullable final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().startMockTracking(destinationLocation, draneTecCallback);
    }

    /**
     * Start mock location tracking.
     * This methods are helpful while doing development and testing
     *
     * @param draneTecCallback Callback for notify on to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void startMockTracking(@NonNull final DraneTecCallback draneTecCallback) {
        // Passes null as the destination, so this is the destination-less form of the two-argument
        // mock tracking call.
        DraneTecImpl.getInstance().startMockTracking(null, draneTecCallback);
    }

    /**
     * Create and Assign a DraneTec Action to the user corresponding to the @link{UserParams#getUserId()}
     * @param actionParams An object of @link{ActionParams} that contains
     * the @link{Action} params for the @link{Action} to be created.
     * @param draneTecCallback AActionCallback the callback which can be registered to get the
     * @link{Action} on sucessful creation, or error if creation failed.
     *
     * @see Action
     */
    public static void createAndAssignAction(@NonNull final ActionParams actionParams,
                                             @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().createAndAssignAction(actionParams, draneTecCallback);
    }

    /**
     * Assign DraneTec action to the user corresponding the actions specified by @link{actionIds}
     * @param actionIds  List of actionIds
     * @param draneTecCallback Callback for notify to check result or error of the call
     * */
    public static void assignActions(@NonNull final List<String> actionIds,  @NonNull final DraneTecCallback draneTecCallback) {
        // An empty list is answered with INVALID_ACTION_ID_LIST through the callback on the
        // calling thread and never reaches the implementation. Only emptiness is checked, so a
        // null list throws NullPointerException at isEmpty.
        if (actionIds.isEmpty()) {
            draneTecCallback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
        } else {
            DraneTecImpl.getInstance().assignActions(actionIds, draneTecCallback);
        }
    }

    /**
     * Check if action can be tracked. Returns true is action is not complete or not cancelled
     *
     * @param action Action which you currently want to check
     * @return <tt>true</tt> if action is not complete or not cancelled,
     *         <tt>false</tt> otherwise
     * */
    public static boolean isActionTrackable(@NonNull final Action action) {
        return DraneTecImpl.getInstance().isActionTrackable(action);
    }

    /**
     * Get action corresponding to the actionId passed.
     *
     * @param actionId ID of the action you want to retrieve
     *
     * @param draneTecCallback AActionCallback the callback which can be registered to get the
     * @link{Action} on sucessful retrieval, or error if retrieval failed.
     *
     * @see DraneTecEventCallback
     * */
    public static void getAction(@NonNull final String actionId, @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getAction(actionId, draneTecCallback);
    }

    /**
     * Get action corresponding to the shortCode passed.
     *
     * @param shortCode ShortCode of the action you want to retrieve
     *
     * @param draneTecCallback AActionCallback the callback which can be registered to get the
     * @link{List<Action>} on sucessful retrieval, or error if retrieval failed.
     *
     * @see DraneTecEventCallback
     * */
    public static void getActionForShortCode(@NonNull final String shortCode, @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getActionForShortCode(shortCode, draneTecCallback);
    }

    /**
     * Get actions corresponding to the lookupId and collectionId.
     *
     * @param collectionId CollectionId of the collection against which this action is recorded
     *
     * @param lookupId LookupId of the action you want to retrieve
     *
     * @param draneTecCallback AActionCallback the callback which can be registered to get the
     * @link{List<Action>} on sucessful retrieval, or error if retrieval failed.
     *
     * @see DraneTecEventCallback
     * */
    public static void getActionsForLookupId(@NonNull final String collectionId, @NonNull final String lookupId, @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getActionsForLookupId(collectionId, lookupId, draneTecCallback);
    }

    /**
     * Tracks the list of actions against the list of actionIds provided.
     * @deprecated Use @link trackAction
     * @param actionIds  List of successfully created actionIds
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    @Deprecated
    public static void trackActionsForUser(@NonNull final List<String> actionIds, @NonNull final DraneTecCallback draneTecCallback) {
        // This deprecated entry forwards to trackActionsForUser, which is a separate
        // implementation method from the one trackAction uses.
        DraneTecImpl.getInstance().trackActionsForUser(actionIds, draneTecCallback);
    }

    /**
     * Tracks the list of actions against the list of actionIds provided.
     *
     * @param actionIds  List of successfully created actionIds
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void trackAction(@NonNull final List<String> actionIds, @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().trackAction(actionIds, draneTecCallback);
    }

    /**
     * Tracks the list of actions against the list of shortCodes provided.
     *
     * @param shortCodes  List of successfully created shortCodes
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void trackActionByShortCode(@NonNull final List<String> shortCodes, @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().trackActionByShortCode(shortCodes, draneTecCallback);
    }

    /**
     * Tracks the action against the lookupId provided
     * @param lookupId - LookupId provided during action creation
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void trackActionByLookupId(String lookupId, @NonNull final DraneTecCallback draneTecCallback) {
        // Unlike the complete and cancel methods, there is no empty check here, and lookupId is
        // not marked non-null; the value is forwarded as given.
        DraneTecImpl.getInstance().trackActionByLookupId(lookupId, draneTecCallback);
    }

    /**
     * Tracks the actions against the collectionId provided
     * @param collectionId - CollectionId provided during action creation
     * @param draneTecCallback Callback for notify to check result or error of the call
     *
     * @see DraneTecEventCallback
     */
    public static void trackActionByCollectionId(String collectionId, @NonNull final DraneTecCallback draneTecCallback) {
        // The collection id is forwarded without validation, as in trackActionByLookupId.
        DraneTecImpl.getInstance().trackActionByCollectionId(collectionId, draneTecCallback);
    }
    /**
     * Removes actions from track queue.
     *
     * @param actionIds Id of action which you don't want to track
     * @see DraneTecEventCallback
     */
    public static void removeActions(@NonNull final List<String> actionIds) {
        // The list is forwarded without an empty check, and no result comes back to the caller.
        DraneTecImpl.getInstance().removeActions(actionIds);
    }

    /**
     * Complete action corresponding to an actionId.
     *
     * @param actionId ID of the action you want to complete
     *
     * */
    public static void completeAction(@NonNull final String actionId) {
        // Unlike completeActionInSync, there is no empty-id check and no callback. The id goes to
        // the implementation as given, and this method reports no error.
        DraneTecImpl.getInstance().completeAction(actionId);
    }

    /**
     * Complete action corresponding to a lookupId.
     *
     * @param lookupId LookupId is a non-guaranteed unique ID that is assigned to an action during creation
     *
     * */
    public static void completeActionWithLookupId(@NonNull final String lookupId) {
        // No empty-id check and no callback here; completeActionWithLookupIdInSync validates
        // first.
        DraneTecImpl.getInstance().completeActionWithLookupId(lookupId);
    }

    /**
     * Complete action corresponding to an actionId.
     *
     * @param actionId ID of the action you want to complete
     * @param draneTecCallback callback to return error response
     * */
    public static void completeActionInSync(@NonNull final String actionId,
                                            @NonNull final DraneTecCallback draneTecCallback) {
        // An id that HTTextUtils.isEmpty rejects is reported as INVALID_ACTION_ID through the
        // callback right away, and completeActionInSync is never called for it.
        if (HTTextUtils.isEmpty(actionId)) {
            draneTecCallback.onError(
                    new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
        } else {
            // The implementation takes the action id and the lookup id in separate slots. Only the
            // action id is filled here; the other two arguments are null.
            DraneTecImpl.getInstance().completeActionInSync(actionId, null, null, draneTecCallback);
        }
    }

    /**
     * Complete action corresponding to a lookupId.
     *
     * @param lookupId LookupId is a non-guaranteed unique ID that is assigned to an action during creation
     * @param draneTecCallback callback to return error response
     * */
    public static void completeActionWithLookupIdInSync(@NonNull final String lookupId,
                                                        @NonNull final DraneTecCallback draneTecCallback) {
        if (HTTextUtils.isEmpty(lookupId)) {
            draneTecCallback.onError(
                    new ErrorResponse(DraneTecError.Type.INVALID_LOOKUP_ID));
        } else {
            // This mirrors completeActionInSync: the lookup id goes in the second slot and the
            // action id slot stays null. An empty lookup id is reported as INVALID_LOOKUP_ID
            // instead.
            DraneTecImpl.getInstance().completeActionInSync(null, lookupId, null, draneTecCallback);
        }
    }

    /**
     * Completes action and stops tracking if no pending action. Returns error if actionId is empty
     * */
    public static void completeActionAndStopTrackingIfNoPendingAction(@NonNull final String actionId, @Nullable final DraneTecCallback draneTecCallback) {
        // The callback may be null here. With a null callback an empty id is dropped, and no error
        // reaches the caller.
        if (HTTextUtils.isEmpty(actionId)) {
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
            }
        } else {
            DraneTecImpl.getInstance().completeActionAndStopTrackingIfNoPendingAction(actionId, draneTecCallback);
        }
    }

    /**
     * Cancel action corresponding to an actionId.
     *
     * @param actionId ID of the action you want to cancel
     * @param draneTecCallback callback to return error response
     * */
    public static void cancelAction(@NonNull final String actionId,
                                    @NonNull final DraneTecCallback draneTecCallback) {
        // A rejected id never reaches cancelAction; the error is delivered through the callback
        // before this method returns.
        if (HTTextUtils.isEmpty(actionId)) {
            draneTecCallback.onError(
                    new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
        } else {
            DraneTecImpl.getInstance().cancelAction(actionId, draneTecCallback);
        }
    }

    /**
     * Cancel action corresponding to a lookupId.
     *
     * @param lookupId LookupId is a non-guaranteed unique ID that is assigned to an action during creation
     * @param draneTecCallback callback to return error response
     * */
    public static void cancelActionWithLookupId(@NonNull final String lookupId,
                                                        @NonNull final DraneTecCallback draneTecCallback) {
        // Same guard as cancelAction, but it reports INVALID_LOOKUP_ID.
        if (HTTextUtils.isEmpty(lookupId)) {
            draneTecCallback.onError(
                    new ErrorResponse(DraneTecError.Type.INVALID_LOOKUP_ID));
        } else {
            DraneTecImpl.getInstance().cancelActionWithLookupId(lookupId, draneTecCallback);
        }
    }

    /**
     * Stop location tracking.
     *
     * @param draneTecCallback Callback for notify on to check result or error of the call
     * @see DraneTecCallback
     * @see DraneTecEventCallback
     */
    public static void stopTracking(@Nullable DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().stopTracking(draneTecCallback);
    }

    /**
     * Stop location tracking.
     *
     * @see DraneTecCallback
     * @see DraneTecEventCallback
     */
    public static void stopTracking() {
        // Passes a null callback; the one-argument overload is marked @Nullable to allow this.
        DraneTecImpl.getInstance().stopTracking(null);
    }

    /**
     * Stop mock location tracking.
     *
     * @param draneTecCallback Callback for notify on to check result or error of the call
     * @see DraneTecCallback
     * @see DraneTecEventCallback
     */
    public static void stopMockTracking(@Nullable DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().stopMockTracking(draneTecCallback);
    }

    /**
     * Stop mock location tracking.
     *
     * @see DraneTecCallback
     * @see DraneTecEventCallback
     */
    public static void stopMockTracking() {
        // Passes a null callback, as stopMockTracking(null) would.
        DraneTecImpl.getInstance().stopMockTracking(null);
    }

    /**
     * Check if user is tracking
     *
     * @return <tt>true</tt> if user is tracking,
     *         <tt>false</tt> otherwise*/
    public static boolean isTracking() {
        return DraneTecImpl.getInstance().isTracking();
    }

    /**
     * Check if mock tracking is in progress
     *
     * @return <tt>true</tt> if mock tracking is in progress,
     *         <tt>false</tt> otherwise*/
    public static boolean isMockTracking() {
        return DraneTecImpl.getInstance().isMockTracking();
    }

    /**
     * Disable the in-built persistent notification, for tracking location in background.
     *
     * @param disable Boolean flag. If set to <tt>true</tt> persistent notification is disabled.
     * */
    public static void disablePersistentNotification(boolean disable) {
        DraneTecImpl.getInstance().disablePersistentNotification(disable);
    }

    /**
     * Turns on Debug Logging.
     *
     * @param logLevel The severity of logging log level. Use android.util.Logger log levels
     */
    public static void enableDebugLogging(final int logLevel) {
        DraneTecImpl.getInstance().enableDebugLogging(logLevel);
    }

    /**
     * Enables or disables emulated mock location updates.
     * You can use this API if you are testing/integrating SDK indoors where GPS is not reliable
     *
     * @param emulate Boolean flag. If set to <tt>true</tt> mock location updates are emulated.
     * */
    public static void enableMockLocations(boolean emulate) {
        DraneTecImpl.getInstance().enableMockLocations(emulate);
    }

    /**
     * Set Customizable Controls
     * setServiceNotificationParams APIs provide Advanced customizable controls over
     * ServiceNotification
     * @param serviceNotificationParams ServiceNotificationParams object containing
     *                                  customized ServiceNotification Parameters
     */
    public static boolean setServiceNotificationParams(ServiceNotificationParams serviceNotificationParams) {
        // Returns the implementation's result unchanged; this method adds no check on the params.
        return DraneTecImpl.getInstance().setServiceNotificationParams(serviceNotificationParams);
    }

    /**
     * Clear Customizable Controls
     * clearServiceNotificationParams API provide Advanced customizable controls over
     * ServiceNotification if you want to clear the customized ServiceNotification parameters
     */

    public static void clearServiceNotificationParams() {
        DraneTecImpl.getInstance().clearServiceNotificationParams();
    }

    /**
     * @param context caller context
     * @return publishableKey
     */
    @CheckResult
    public static String getPublishableKey(Context context) {
        return DraneTecImpl.getInstance().getPublishableKey(context);
    }

    /** Returns the UserID for DRIVER
     *
     * @return userID <tt>UserId</tt> is user's id
     *
     * @see User */
    @Nullable
    @CheckResult
    public static String getUserId() {
        // May return null, as the annotation states, so callers must handle that case.
        return DraneTecImpl.getInstance().getUserID();
    }

    /** Sets the UserID for DRIVER
     *
     * @param userId <tt>UserId</tt> is user's id
     *
     * @see User */
    public static void setUserId(String userId) {
        // The id is forwarded as given, with no null or empty check here.
        DraneTecImpl.getInstance().setUserId(userId);
    }

    /**
     * Get User metadata for DRIVER
     * @param draneTecCallback callback to return User metadata
     *
     * @see User */
    public static void getUser(DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getUser(draneTecCallback);
    }

    /**
     * Consumer App - Get Users with particular lookupID
     * @param lookupId  lookupID to get users for
     * @param draneTecCallback callback to return list of users
     *
     * @see User */
    public static void getUsersForLookupId(String lookupId, DraneTecCallback draneTecCallback) {
        // Neither argument is checked before it is forwarded.
        DraneTecImpl.getInstance().getUsersForLookupId(lookupId, draneTecCallback);
    }

    /**
     * Returns the version of DraneTec SDK
     * @return SDKVersion
     */
    @CheckResult
    public static String getSDKVersion() {
        return DraneTecImpl.getInstance().getSDKVersion();
    }

    /**
     * Returns the SDK Platform for DraneTec
     * @return SDKPlatform
     */
    @CheckResult
    public static String getSDKPlatform() {
        return DraneTecImpl.getInstance().getSDKPlatform();
    }

    /**
     * Sets the given SDK Platform for DraneTec
     * @param SDKPlatform
     */
    public static void setSDKPlatform(String SDKPlatform) {
        DraneTecImpl.getInstance().setSDKPlatform(SDKPlatform);
    }

    /**
     * Return DraneTec Consumer API Client
     * @return ConsumerClient
     */
    public static ConsumerClient getConsumerClient() {
        return DraneTecImpl.getInstance().getConsumerClient();
    }

    /**
     * Creates a new instance of @link{User} without any params
     *
     * @deprecated Use <code>@link{getOrCreateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void createUser(@NonNull final DraneTecCallback draneTecCallback) {
        UserParams userParams = new UserParams();
        // Sends an empty UserParams, the same request getOrCreateUser makes when it is given null.
        DraneTecImpl.getInstance().createUser(userParams, draneTecCallback);
    }

    /**
     * Creates a new instance of @link{User} with a @param name
     *
     * @deprecated Use <code>@link{getOrCreateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param name Name of the user(driver) for which @link{User} is to be created
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void createUser(@NonNull final String name, @NonNull final DraneTecCallback draneTecCallback) {
        UserParams userParams = new UserParams().setName(name);
        DraneTecImpl.getInstance().createUser(userParams, draneTecCallback);
    }

    /**
     * Creates a new instance of @link{User} with a @param name and @param number
     *
     * @deprecated Use <code>@link{getOrCreateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param name Name of the user(driver) for which @link{User} is to be created
     * @param phone Phone of the user(driver) for which @link{User} is to be created
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void createUser(@NonNull final String name, @NonNull final String phone, @NonNull final DraneTecCallback draneTecCallback) {
        UserParams userParams = new UserParams().setName(name).setPhone(phone);
        DraneTecImpl.getInstance().createUser(userParams, draneTecCallback);
    }

    /**
     * Creates a new instance of @link{User} with a @param name @param number and @param userUniqueId
     *
     * @deprecated Use <code>@link{getOrCreateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param name Name of the user(driver) for which @link{User} is to be created
     * @param phone Phone of the user(driver) for which @link{User} is to be created
     * @param userUniqueId UserUniqueId of the user(driver) for which @link{User} is to be created
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void createUser(@NonNull final String name, @NonNull final String phone, @NonNull final String userUniqueId, @NonNull final DraneTecCallback draneTecCallback) {
        UserParams userParams = new UserParams().setName(name).setPhone(phone).setLookupId(userUniqueId);
        DraneTecImpl.getInstance().createUser(userParams, draneTecCallback);
    }

    /**
     * Get a @link{User} if already exists or create a new instance of @link{User} with a @param name, @param number and @param userUniqueId
     *
     * @deprecated Use <code>@link{getOrCreateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param name Name of the user(driver) for which @link{User} is to be created
     * @param phone Phone of the user(driver) for which @link{User} is to be created
     * @param userUniqueId UserUniqueId of the user(driver) for which @link{User} is to be created
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void getOrCreateUser(@NonNull final String name, @NonNull final String phone, @NonNull final String userUniqueId, @NonNull final DraneTecCallback draneTecCallback) {
        // Builds the same params as the three-string createUser overload and makes the same
        // createUser call, so the two behave the same.
        UserParams userParams = new UserParams().setName(name).setPhone(phone).setLookupId(userUniqueId);
        DraneTecImpl.getInstance().createUser(userParams, draneTecCallback);
    }

    /**
     * Get a @link{User} if already exists or create a new instance of @link{User} with a @param name, @param number and @param userUniqueId
     *
     * @deprecated Use <code>@link{getOrCreateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param name Name of the user(driver) for which @link{User} is to be created
     * @param phone Phone of the user(driver) for which @link{User} is to be created
     * @param photo Photo of the user(driver) for which @link{User} is to be created
     * @param userUniqueId UserUniqueId of the user(driver) for which @link{User} is to be created
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void getOrCreateUser(@NonNull final String name, @NonNull final String phone, @NonNull final String photo, @NonNull final String userUniqueId, @NonNull final DraneTecCallback draneTecCallback) {
        // Same as the overload above with the photo added; it is still routed to createUser.
        UserParams userParams = new UserParams().setName(name).setPhone(phone).setLookupId(userUniqueId).setPhoto(photo);
        DraneTecImpl.getInstance().createUser(userParams, draneTecCallback);
    }

    /**
     * Updates or creates a new instance of @link{User} with a @param name, @param number, @param photo and @param userUniqueId
     *
     * @deprecated Use <code>@link{updateUser(@NonNull UserParams userParams)}</code> instead
     *
     * @param name Name of the user(driver) for which @link{User} is to be updated
     * @param phone Phone of the user(driver) for which @link{User} is to be updated
     * @param photo Photo of the user(driver) for which @link{User} is to be updated
     * @param userUniqueId UserUniqueId of the user(driver) for which @link{User} is to be updated
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    @Deprecated
    public static void updateUser(@NonNull final String name, @NonNull final String phone, @NonNull final String photo, @NonNull final String userUniqueId, @NonNull final DraneTecCallback draneTecCallback) {
        // Unlike the deprecated getOrCreateUser overloads, this one is routed to updateUser, with
        // all four fields set from the arguments.
        UserParams userParams = new UserParams().setName(name).setPhone(phone).setLookupId(userUniqueId).setPhoto(photo);
        DraneTecImpl.getInstance().updateUser(userParams, draneTecCallback);
    }

    /**
     * Get a @link{Placeline} model for the passed date
     *
     * @param date Date for which @link{Placeline} is to be created
     * @param draneTecCallback Callback for notify on to check result or error of the call
     */
    public static void getPlaceline(@NonNull final Date date, @NonNull final DraneTecCallback draneTecCallback) {
        DraneTecImpl.getInstance().getPlaceline(date, draneTecCallback);
    }
}
