/*
 * Backs the public DraneTec calls with one lazily created singleton that owns the shared state:
 * the application context, UserPreferences, the EventsManager, the TransmitterClient for this
 * device's tracking and the ConsumerClient for following actions. initialize must run first,
 * because it builds those objects. Most calls then check the key, user or location setup through
 * ValidationUtil and return early when it finds an error. Server calls go through NetworkManager
 * with paths built from HTConstants, and Forward turns each answer into a SuccessResponse or
 * passes its ErrorResponse on. Some calls chain requests: a current-location fix feeds ETA and
 * mock routes, and track-by-list calls fetch action lists one after another before handing the ids
 * to ConsumerClient.
 */
package com.dranetec.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.ValidationUtil;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineData;
import com.dranetec.lib.internal.transmitter.EventsManager;
import com.dranetec.lib.internal.transmitter.TransmitterClient;
import com.dranetec.lib.internal.transmitter.models.ActionCompletionModel;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserListResponse;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManagerImpl;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.AssignActionsModel;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What every DraneTec call does. The consumer calls (getting and tracking actions) need the
 * publishable key set by initialize; the calls about the device's own user need that user too
 * (created with createUser, or set with setUserId). Requests go to the tracking server
 * (BuildConfig.BASE_URL with the HTConstants paths); their answers and errors reach the callback
 * on the main thread.
 */
class DraneTecImpl {

    private static final String TAG = DraneTecImpl.class.getSimpleName();

    /** A current location not found within this time is reported as LOCATION_UNAVAILABLE. */
    private static final long CURRENT_LOCATION_TIMEOUT_MS = 30000L;

    /**
     * The one instance, created by getInstance and never reset afterwards.
     */
    private static DraneTecImpl instance;

    /**
     * These four fields are package-private so other classes in the package, such as
     * ActivityRecognitionService, reach them directly. All of them stay null until the first
     * initialize.
     */
    Context context;
    UserPreferences userPreferences;
    EventsManager eventsManager;
    TransmitterClient transmitterClient;
    private ConsumerClient consumerClient;
    /**
     * Kept here so it can be attached to an EventsManager built later and given to every
     * ValidationUtil check.
     */
    private DraneTecEventCallback eventCallback;
    private GnssStatus.Callback gnssStatusCallback;
    private ServiceNotificationParams serviceNotificationParams;
    /**
     * Returned by getSDKPlatform. Only a non-empty value passed to setSDKPlatform replaces it.
     */
    private String sdkPlatform = "Android";

    private DraneTecImpl() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get a single
     * instance.
     */
    static synchronized DraneTecImpl getInstance() {
        if (instance == null) {
            instance = new DraneTecImpl();
        }
        return instance;
    }

    /*------------------------------- Setup -------------------------------*/

    /**
     * Sets the library up on the first call (again only for another application); a non-empty key
     * is stored, an empty one keeps the stored key.
     */
    void initialize(Context context, String publishableKey) {
        // The application context is kept rather than an activity, so the singleton does not hold
        // a short-lived activity alive. The given context is used when there is no application
        // context.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This is a reference comparison. The first call (field still null) and a call with a
        // different application context rebuild every client. Later calls from the same
        // application reuse the existing clients and their state.
        if (this.context != applicationContext) {
            this.context = applicationContext;
            userPreferences = new UserPreferences(this.context);
            eventsManager = new EventsManager(userPreferences, new BroadcastManagerImpl(this.context));
            // A callback set before initialize was only stored in eventCallback, so it is attached
            // to the new EventsManager here.
            eventsManager.setEventCallback(eventCallback);
            // Built after eventsManager, because the transmitter client takes it as a constructor
            // argument.
            transmitterClient = new TransmitterClient(this.context, userPreferences, eventsManager);
            consumerClient = new ConsumerClient(this.context);
        }
        // A null or empty key is skipped, so calls such as the one in ActivityRecognitionService
        // never erase a stored key.
        if (!HTTextUtils.isEmpty(publishableKey)) {
            preferences(this.context).edit().putString(HTConstants.PUBLISHABLE_KEY_PREFS_KEY, publishableKey).apply();
        }
    }

    void handleIntent(Context context, Intent intent) {
        // Before initialize there is no transmitter client, and the intent is dropped.
        if (transmitterClient != null) {
            transmitterClient.handleIntent(intent);
        }
    }

    void setCallback(DraneTecEventCallback draneTecEventCallback) {
        this.eventCallback = draneTecEventCallback;
        // Before initialize only the field is set; initialize attaches the stored callback later.
        if (eventsManager != null) {
            eventsManager.setEventCallback(draneTecEventCallback);
        }
    }

    void setGnssStatusCallback(GnssStatus.Callback gnssStatusCallback) {
        this.gnssStatusCallback = gnssStatusCallback;
    }

    GnssStatus.Callback getGnssStatusCallback() {
        return gnssStatusCallback;
    }

    String getPublishableKey(Context context) {
        // Reads the same private preferences file that initialize writes to. The result is null
        // when no key was ever stored.
        return preferences(context).getString(HTConstants.PUBLISHABLE_KEY_PREFS_KEY, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(HTConstants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    String getUserID() {
        // Null before initialize, and null when no user has been created or set.
        return userPreferences != null ? userPreferences.getUserId() : null;
    }

    void setUserId(String userId) {
        // Logs instead of throwing, and stores nothing.
        if (userPreferences == null) {
            HTLog.e(TAG, "setUserId called before DraneTec.initialize");
            return;
        }
        userPreferences.setUserId(userId);
    }

    String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    String getSDKPlatform() {
        return sdkPlatform;
    }

    void setSDKPlatform(String sdkPlatform) {
        // A null or empty platform is ignored, so the last valid value stays.
        if (!HTTextUtils.isEmpty(sdkPlatform)) {
            this.sdkPlatform = sdkPlatform;
        }
    }

    ConsumerClient getConsumerClient() {
        return consumerClient;
    }

    void enableDebugLogging(int logLevel) {
        HTLog.setLogLevel(logLevel);
    }

    /*------------------------------- Users -------------------------------*/

    void createUser(UserParams userParams, final DraneTecCallback callback) {
        // Only the key check runs here, since creating a user cannot require an existing one.
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        network().post(HTConstants.USER_URL, userParams, User.class, HTConstants.CREATE_USER_TAG,
                new Forward<User>(callback) {
                    @Override
                    public void onSuccess(User user) {
                        // The id is saved before the callback runs, so getUserID already returns
                        // it inside the caller's onSuccess. The connected event and push
                        // registration happen only when the server returned an id.
                        if (user != null && !HTTextUtils.isEmpty(user.getId())) {
                            userPreferences.setUserId(user.getId());
                            eventsManager.logUserConnectedEvent(user.getId());
                            registerPushToken();
                        }
                        super.onSuccess(user);
                    }
                });
    }

    void updateUser(UserParams userParams, DraneTecCallback callback) {
        if (ValidationUtil.getValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // A PATCH to USER_URL plus the stored id and "/". It uses the stricter getValidationError
        // because the path needs the device's user.
        network().patch(HTConstants.USER_URL + getUserID() + "/", userParams, User.class, HTConstants.UPDATE_USER_TAG,
                new Forward<User>(callback));
    }

    void getUser(DraneTecCallback callback) {
        if (ValidationUtil.getValidationError(context, callback, eventCallback) != null) {
            return;
        }
        network().get(HTConstants.USER_URL + getUserID() + "/", User.class, HTConstants.GET_USER_TAG,
                new Forward<User>(callback));
    }

    void getUsersForLookupId(String lookupId, final DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // The lookup id is URL-encoded, and a null id is sent as an empty string.
        network().get(HTConstants.GET_USER_FOR_LOOKUP_ID_URL + encode(lookupId), UserListResponse.class,
                HTConstants.GET_USER_FOR_LOOKUP_ID_TAG, new Forward<UserListResponse>(callback) {
                    @Override
                    public void onSuccess(UserListResponse response) {
                        // The answer is always an ArrayList of User, empty when the server lists
                        // no results.
                        ArrayList<User> users = new ArrayList<>();
                        if (response != null && response.getResults() != null) {
                            users.addAll(response.getResults());
                        }
                        callback.onSuccess(new SuccessResponse(users));
                    }
                });
    }

    /**
     * The push token is registered with the server (RegistrationService) once a user exists.
     */
    private void registerPushToken() {
        try {
            // startService can throw, for example IllegalStateException when the app may not start
            // a service from the background. Catching it here lets createUser still reach its
            // callback.
            context.startService(new Intent(context, RegistrationService.class));
        } catch (RuntimeException e) {
            HTLog.e(TAG, "Could not start RegistrationService: " + e);
        }
    }

    /*------------------------------- Permissions and location -------------------------------*/

    void requestPermissions(Activity activity) {
        // With no description there is no explanation dialog; the system asks directly.
        requestPermissions(activity, null, null);
    }

    /**
     * Asks for the fine location permission. When Android advises explaining why and a
     * description is given, a dialog with the title and description comes first, and the request
     * follows its OK.
     */
    void requestPermissions(final Activity activity, String title, String description) {
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Both conditions must hold: a description was given and Android advises showing a
        // rationale. Otherwise the system dialog appears at once.
        if (!HTTextUtils.isEmpty(description)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(description)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, DraneTec.REQUEST_CODE_LOCATION_PERMISSION);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            // The result reaches the activity's onRequestPermissionsResult with
            // REQUEST_CODE_LOCATION_PERMISSION.
            ActivityCompat.requestPermissions(activity, permissions, DraneTec.REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    /**
     * With location on in high accuracy the callback gets success (true); otherwise the location
     * settings open (result code DraneTec.REQUEST_CODE_LOCATION_SERVICES) and the callback gets
     * LOCATION_SETTINGS_DISABLED or LOCATION_SETTINGS_LOW_ACCURACY.
     */
    void requestLocationServices(Activity activity, DraneTecCallback callback) {
        boolean enabled = DraneTecUtils.isLocationEnabled(activity);
        // Example: location is on but accuracy is not high. The settings screen opens and the
        // callback gets LOCATION_SETTINGS_LOW_ACCURACY.
        if (enabled && DraneTecUtils.isLocationAccuracyHigh(activity)) {
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(true));
            }
            return;
        }
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                DraneTec.REQUEST_CODE_LOCATION_SERVICES);
        // The callback is answered at once, before the user comes back from settings. What the
        // user chose there reaches only the activity's onActivityResult.
        if (callback != null) {
            callback.onError(new ErrorResponse(enabled ? DraneTecError.Type.LOCATION_SETTINGS_LOW_ACCURACY
                    : DraneTecError.Type.LOCATION_SETTINGS_DISABLED));
        }
    }

    /**
     * One fix from the fused location provider, as a DraneTecLocation.
     */
    @SuppressWarnings("MissingPermission")
    void getCurrentLocation(final DraneTecCallback callback) {
        // The checks run in order: key, then permission, then location setting. Each failure
        // answers the callback and no client is connected.
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.PERMISSIONS_NOT_REQUESTED));
            return;
        }
        if (!DraneTecUtils.isLocationEnabled(context)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_SETTINGS_DISABLED));
            return;
        }
        // Posts the timeout on the main looper. Being new for this call, the handler holds nothing
        // but that timeout.
        final Handler handler = new Handler(Looper.getMainLooper());
        // One-element arrays let the anonymous listener, connection callbacks and timeout share
        // values they can change, since Java lets them capture only final locals. The listener
        // reads client[0], which is assigned only below.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        final boolean[] answered = {false};
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the first fix counts; later ones and any fix after the timeout are ignored.
                if (answered[0]) {
                    return;
                }
                answered[0] = true;
                // Cancels the pending timeout so it cannot answer a second time.
                handler.removeCallbacksAndMessages(null);
                LocationServices.b.a(client[0], this);
                client[0].disconnect();
                // A fix that getValidatedLocation rejects is reported as LOCATION_UNAVAILABLE, not
                // as a success.
                Location validated = ValidationUtil.getValidatedLocation(location);
                if (validated != null) {
                    callback.onSuccess(new SuccessResponse(new DraneTecLocation(validated)));
                } else {
                    callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_UNAVAILABLE));
                }
            }
        };
        client[0] = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // If the timeout has already answered, no location request is made.
                        if (answered[0]) {
                            return;
                        }
                        // The listener keeps only the first fix this request delivers.
                        LocationRequest request = new LocationRequest();
                        request.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        request.a(1000L);
                        LocationServices.b.a(client[0], request, listener);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        HTLog.w(TAG, "GoogleApiClient connection suspended: " + cause);
                    }
                })
                .build();
        // Example: no fix within 30000 ms. The callback gets LOCATION_UNAVAILABLE and the client
        // is disconnected, and a fix arriving later finds answered set and is dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    if (client[0].d()) {
                        LocationServices.b.a(client[0], listener);
                    }
                    client[0].disconnect();
                    callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_UNAVAILABLE));
                }
            }
        }, CURRENT_LOCATION_TIMEOUT_MS);
        // Connecting comes last, once the listener, callbacks and timeout are all in place.
        client[0].connect();
    }

    /**
     * Travel time from the current location to the destination, in seconds (a Double).
     */
    void getETA(final LatLng destinationLocation, final VehicleType vehicleType, final DraneTecCallback callback) {
        // The location checks and errors of getCurrentLocation apply here, and its errors pass on
        // unchanged.
        getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse successResponse) {
                LatLng origin = ((DraneTecLocation) successResponse.getResponseObject()).getLatLng();
                // The path joins GET_ETA_URL, the origin, the destination parameter and the
                // destination. The vehicle parameter with the type's string form is added only
                // when a type is given.
                String path = HTConstants.GET_ETA_URL + latLng(origin)
                        + HTConstants.GET_ETA_DESTINATION_PARAM + latLng(destinationLocation)
                        + (vehicleType != null ? HTConstants.GET_ETA_VEHICLE_TYPE_PARAM + vehicleType : "");
                network().get(path, JsonObject.class, HTConstants.GET_ETA_TAG, new Forward<JsonObject>(callback) {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // A missing or JSON-null duration gives INVALID_RESPONSE instead of an
                        // exception from getAsDouble.
                        if (response == null || !response.has("duration") || response.get("duration").isJsonNull()) {
                            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_RESPONSE));
                            return;
                        }
                        callback.onSuccess(new SuccessResponse(response.get("duration").getAsDouble()));
                    }
                });
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError(errorResponse);
            }
        });
    }

    /*------------------------------- Tracking the device's user -------------------------------*/

    void startTracking(DraneTecCallback callback) {
        // On a validation error, tracking does not start and no success is sent.
        if (ValidationUtil.getLocationServicesValidationError(context, callback, eventCallback) != null) {
            return;
        }
        transmitterClient.startTracking();
        if (callback != null) {
            // Success carries the device's user id.
            callback.onSuccess(new SuccessResponse(getUserID()));
        }
    }

    void startMockTracking(LatLng destinationLocation, DraneTecCallback callback) {
        startMockTracking(null, destinationLocation, callback);
    }

    /**
     * Gets a simulated route from the source (the current location when null) towards the
     * destination (the server picks one when null) and replays it as the user's locations.
     */
    void startMockTracking(LatLng sourceLocation, final LatLng destinationLocation, final DraneTecCallback callback) {
        // Validation runs before the location lookup. When source is null, it runs again in the
        // re-entered call.
        if (ValidationUtil.getValidationError(context, callback, eventCallback) != null) {
            return;
        }
        if (sourceLocation == null) {
            getCurrentLocation(new DraneTecCallback() {
                @Override
                public void onSuccess(SuccessResponse successResponse) {
                    LatLng source = ((DraneTecLocation) successResponse.getResponseObject()).getLatLng();
                    // Re-enters with a known source, so this second pass goes straight to the
                    // route request.
                    startMockTracking(source, destinationLocation, callback);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                }
            });
            return;
        }
        // With a null destination the path holds only the source, and the server picks where the
        // route goes.
        String path = HTConstants.GET_SIMULATED_POLYLINE_URL + latLng(sourceLocation)
                + (destinationLocation != null ? HTConstants.GET_ETA_DESTINATION_PARAM + latLng(destinationLocation) : "");
        network().get(path, MockLocations.class, HTConstants.GET_SIMULATED_POLYLINE_TAG, new Forward<MockLocations>(callback) {
            @Override
            public void onSuccess(MockLocations mockLocations) {
                // A null answer or a route with no coordinates gives INVALID_RESPONSE, and mock
                // tracking does not start.
                if (mockLocations == null || mockLocations.processTimeAwarePolyline().coordinates.isEmpty()) {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_RESPONSE));
                    }
                    return;
                }
                // The route is stored before mock tracking starts, so it is already in the
                // preferences when the transmitter begins.
                userPreferences.setMockLocations(mockLocations);
                transmitterClient.startMockTracking();
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(getUserID()));
                }
            }
        });
    }

    void stopTracking(DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // Stops whichever tracking is on, real or mock.
        transmitterClient.stopTracking();
        if (callback != null) {
            callback.onSuccess(new SuccessResponse(getUserID()));
        }
    }

    void stopMockTracking(DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // Only a mock session is stopped, so real tracking keeps running. Success is reported
        // either way.
        if (userPreferences.isMockTracking()) {
            transmitterClient.stopTracking();
        }
        if (callback != null) {
            callback.onSuccess(new SuccessResponse(getUserID()));
        }
    }

    boolean isTracking() {
        return userPreferences != null && userPreferences.isTracking();
    }

    boolean isMockTracking() {
        return userPreferences != null && userPreferences.isMockTracking();
    }

    void disablePersistentNotification(boolean disable) {
        if (userPreferences != null) {
            userPreferences.setPersistentNotificationDisabled(disable);
            // transmitterClient exists whenever userPreferences does, since initialize builds both
            // together. The notification is refreshed to reflect the new setting.
            transmitterClient.getServiceManager().updateNotification();
        }
    }

    void enableMockLocations(boolean emulate) {
        if (userPreferences != null) {
            userPreferences.setMockLocationEnabled(emulate);
        }
    }

    /**
     * Keeps the params for the persistent notification; false for null params.
     */
    boolean setServiceNotificationParams(ServiceNotificationParams serviceNotificationParams) {
        // Null is refused here; clearServiceNotificationParams is the way to remove the params.
        if (serviceNotificationParams == null) {
            return false;
        }
        this.serviceNotificationParams = serviceNotificationParams;
        // The notification is refreshed only after the params are stored.
        if (transmitterClient != null) {
            transmitterClient.getServiceManager().updateNotification();
        }
        return true;
    }

    void clearServiceNotificationParams() {
        this.serviceNotificationParams = null;
        if (transmitterClient != null) {
            transmitterClient.getServiceManager().updateNotification();
        }
    }

    ServiceNotificationParams getServiceNotificationParams() {
        return serviceNotificationParams;
    }

    /*------------------------------- Actions -------------------------------*/

    void createAndAssignAction(ActionParams actionParams, DraneTecCallback callback) {
        if (ValidationUtil.getValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // Missing user id and location are filled from the device's user, which changes the
        // caller's ActionParams object itself.
        if (HTTextUtils.isEmpty(actionParams.getUserId())) {
            actionParams.setUserId(getUserID());
        }
        if (actionParams.getCurrentLocation() == null) {
            actionParams.setCurrentLocation(userPreferences.getLastLocation());
        }
        network().post(HTConstants.CREATE_AND_ASSIGN_ACTION_URL, actionParams, Action.class,
                HTConstants.CREATE_AND_ASSIGN_ACTION_TAG, new Forward<Action>(callback) {
                    @Override
                    public void onSuccess(Action action) {
                        // The assigned event is logged only when the server returned an action.
                        if (action != null) {
                            eventsManager.logActionAssignedEvent(action.getId());
                        }
                        super.onSuccess(action);
                    }
                });
    }

    void assignActions(final List<String> actionIds, DraneTecCallback callback) {
        if (ValidationUtil.getValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // Posts the ids and the last stored location to the user's assign path, and the answer is
        // read as a User.
        network().post(HTConstants.USER_URL + getUserID() + HTConstants.ASSIGN_ACTION_URL,
                new AssignActionsModel(actionIds, userPreferences.getLastLocation()), User.class,
                HTConstants.ASSIGN_ACTION_TAG, new Forward<User>(callback) {
                    @Override
                    public void onSuccess(User user) {
                        // Logs the ids that were sent, after the server accepted them.
                        for (String actionId : actionIds) {
                            eventsManager.logActionAssignedEvent(actionId);
                        }
                        super.onSuccess(user);
                    }
                });
    }

    /**
     * Trackable until completed or canceled.
     */
    boolean isActionTrackable(Action action) {
        return action != null && !action.isCompleted();
    }

    void getAction(String actionId, DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // An empty id is rejected before any request.
        if (HTTextUtils.isEmpty(actionId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
            return;
        }
        network().get(HTConstants.GET_ACTION_URL + actionId + "/", Action.class, HTConstants.GET_ACTION_TAG,
                new Forward<Action>(callback));
    }

    void getActionForShortCode(String shortCode, DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // A null collection id means every listed action is kept.
        getActionList(HTConstants.GET_ACTION_FOR_SHORT_CODE_URL + encode(shortCode),
                HTConstants.GET_ACTION_FOR_SHORT_CODE_TAG, null, callback);
    }

    /**
     * The actions with the lookup id; with a collection id, only those of that collection.
     */
    void getActionsForLookupId(String collectionId, String lookupId, DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // An empty lookup id gives INVALID_LOOKUP_ID without a request.
        if (HTTextUtils.isEmpty(lookupId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_LOOKUP_ID));
            return;
        }
        getActionList(HTConstants.GET_ACTION_FOR_LOOKUP_ID_URL + encode(lookupId),
                HTConstants.GET_ACTION_FOR_LOOKUP_ID_TAG, collectionId, callback);
    }

    /**
     * Answers an ArrayList of the listed actions, keeping only the collection's when collectionId
     * is given.
     */
    private void getActionList(String path, String tag, final String collectionId, final DraneTecCallback callback) {
        network().get(path, ActionListResponse.class, tag, new Forward<ActionListResponse>(callback) {
            @Override
            public void onSuccess(ActionListResponse response) {
                // Example: collectionId "c1" and results in collections c1, c2 and none. Only the
                // c1 action is kept, while an empty collectionId keeps all three.
                ArrayList<Action> actions = new ArrayList<>();
                if (response != null && response.getResults() != null) {
                    for (Action action : response.getResults()) {
                        if (HTTextUtils.isEmpty(collectionId) || collectionId.equals(action.getCollectionId())) {
                            actions.add(action);
                        }
                    }
                }
                callback.onSuccess(new SuccessResponse(actions));
            }
        });
    }

    void trackActionsForUser(List<String> actionIds, DraneTecCallback callback) {
        // Behaves exactly like trackAction.
        trackAction(actionIds, callback);
    }

    /**
     * Fetches and keeps the actions (ConsumerClient), so DraneTecMapFragment shows them; the
     * callback gets the actions as an ArrayList of Action.
     */
    void trackAction(List<String> actionIds, DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // A null or empty list gives INVALID_ACTION_ID_LIST without a request.
        if (actionIds == null || actionIds.isEmpty()) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
            return;
        }
        consumerClient.trackActions(actionIds, callback);
    }

    void trackActionByShortCode(List<String> shortCodes, DraneTecCallback callback) {
        // Each short code gets its own list request. An empty or null list gives INVALID_PARAM.
        trackActionsListedBy(HTConstants.GET_ACTION_FOR_SHORT_CODE_URL, shortCodes, DraneTecError.Type.INVALID_PARAM,
                HTConstants.GET_ACTION_FOR_SHORT_CODE_TAG, callback);
    }

    void trackActionByLookupId(String lookupId, DraneTecCallback callback) {
        // An empty lookup id becomes null, so trackActionsListedBy answers INVALID_LOOKUP_ID.
        trackActionsListedBy(HTConstants.GET_ACTION_FOR_LOOKUP_ID_URL, HTTextUtils.isEmpty(lookupId) ? null : Collections.singletonList(lookupId),
                DraneTecError.Type.INVALID_LOOKUP_ID, HTConstants.GET_ACTION_FOR_LOOKUP_ID_TAG, callback);
    }

    void trackActionByCollectionId(String collectionId, DraneTecCallback callback) {
        trackActionsListedBy(HTConstants.GET_ACTION_FOR_COLLECTION_ID_URL, HTTextUtils.isEmpty(collectionId) ? null : Collections.singletonList(collectionId),
                DraneTecError.Type.INVALID_PARAM, HTConstants.GET_ACTION_FOR_COLLECTION_ID_TAG, callback);
    }

    /**
     * Tracks the actions the list path (urlPrefix) finds for each of the values; the error type
     * when there are none.
     */
    private void trackActionsListedBy(String urlPrefix, List<String> values, DraneTecError.Type noValues, String tag,
                                      DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // The error type chosen by the caller reports a null or empty value list.
        if (values == null || values.isEmpty()) {
            callback.onError(new ErrorResponse(noValues));
            return;
        }
        List<String> paths = new ArrayList<>();
        for (String value : values) {
            paths.add(urlPrefix + encode(value));
        }
        // Starts with the first path and an empty id list that the chain fills.
        trackListedActions(paths, 0, new ArrayList<String>(), tag, callback);
    }

    /**
     * Lists the actions of each path in turn, then tracks all of them; ACTION_NOT_FOUND when the
     * lists are empty.
     */
    private void trackListedActions(final List<String> paths, final int index, final ArrayList<String> actionIds,
                                    final String tag, final DraneTecCallback callback) {
        // After the last path: no id at all gives ACTION_NOT_FOUND, otherwise every collected id
        // is tracked.
        if (index >= paths.size()) {
            if (actionIds.isEmpty()) {
                callback.onError(new ErrorResponse(DraneTecError.Type.ACTION_NOT_FOUND));
            } else {
                consumerClient.trackActions(actionIds, callback);
            }
            return;
        }
        // The requests run one at a time. A failure reaches the callback through Forward's
        // onError, and the remaining paths are never fetched.
        network().get(paths.get(index), ActionListResponse.class, tag, new Forward<ActionListResponse>(callback) {
            @Override
            public void onSuccess(ActionListResponse response) {
                if (response != null && response.getResults() != null) {
                    for (Action action : response.getResults()) {
                        // Example: the first path lists A and B, the second lists B and C. The ids
                        // become A, B, C, each once and in first-seen order.
                        if (!actionIds.contains(action.getId())) {
                            actionIds.add(action.getId());
                        }
                    }
                }
                trackListedActions(paths, index + 1, actionIds, tag, callback);
            }
        });
    }

    /**
     * Stops tracking the actions; null stops tracking all.
     */
    void removeActions(List<String> actionIds) {
        // Does nothing before initialize.
        if (consumerClient != null) {
            consumerClient.removeActions(actionIds);
        }
    }

    void completeAction(String actionId) {
        // No callback is passed, so the result is not reported, though a success still logs the
        // completed event.
        completeActionInSync(actionId, null, null, null);
    }

    void completeActionWithLookupId(String lookupId) {
        completeActionInSync(null, lookupId, null, null);
    }

    /**
     * Completes the action (by id, else every action with the lookup id) at the given location,
     * or the user's last location when null. The callback, if any, gets the Action, or an
     * ArrayList of Action for a lookup id.
     */
    void completeActionInSync(final String actionId, String lookupId, DraneTecLocation location,
                              final DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // Without a given location, the last stored location is used, and the completion time is
        // the current time.
        DraneTecLocation completionLocation = location != null ? location : userPreferences.getLastLocation();
        ActionCompletionModel body = new ActionCompletionModel(DateTimeUtility.getCurrentTime(), completionLocation);
        // An action id takes precedence; the lookup id is used only when the action id is empty.
        if (!HTTextUtils.isEmpty(actionId)) {
            network().post(HTConstants.GET_ACTION_URL + actionId + "/" + HTConstants.ACTION_COMPLETE_URL, body,
                    Action.class, HTConstants.ACTION_COMPLETE_TAG, new Forward<Action>(callback) {
                        @Override
                        public void onSuccess(Action action) {
                            eventsManager.logActionCompletedEvent(actionId);
                            super.onSuccess(action);
                        }
                    });
        } else if (!HTTextUtils.isEmpty(lookupId)) {
            network().post(HTConstants.COMPLETE_ACTION_WITH_LOOKUPID_URL + encode(lookupId), body,
                    ActionListResponse.class, HTConstants.COMPLETE_ACTION_WITH_LOOKUPID_TAG,
                    new Forward<ActionListResponse>(callback) {
                        @Override
                        public void onSuccess(ActionListResponse response) {
                            ArrayList<Action> actions = new ArrayList<>();
                            if (response != null && response.getResults() != null) {
                                actions.addAll(response.getResults());
                            }
                            for (Action action : actions) {
                                eventsManager.logActionCompletedEvent(action.getId());
                            }
                            if (callback != null) {
                                callback.onSuccess(new SuccessResponse(actions));
                            }
                        }
                    });
        } else if (callback != null) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
        }
    }

    /**
     * Completes the action, then stops tracking when the user has no pending action left.
     */
    void completeActionAndStopTrackingIfNoPendingAction(String actionId, final DraneTecCallback callback) {
        completeActionInSync(actionId, null, null, new DraneTecCallback() {
            @Override
            public void onSuccess(final SuccessResponse successResponse) {
                getUser(new DraneTecCallback() {
                    @Override
                    public void onSuccess(SuccessResponse userResponse) {
                        User user = (User) userResponse.getResponseObject();
                        // A missing user or an empty or null pending list stops tracking.
                        if (user == null || user.getPendingActions() == null || user.getPendingActions().isEmpty()) {
                            transmitterClient.stopTracking();
                        }
                        if (callback != null) {
                            callback.onSuccess(successResponse);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        if (callback != null) {
                            // When fetching the user fails, the completion still counts as a
                            // success and tracking stays on.
                            callback.onSuccess(successResponse);
                        }
                    }
                });
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
    }

    void cancelAction(String actionId, DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // The cancel request is posted with no body.
        network().post(HTConstants.GET_ACTION_URL + actionId + "/" + HTConstants.CANCEL_ACTION_URL, null,
                Action.class, HTConstants.CANCEL_ACTION_TAG, new Forward<Action>(callback));
    }

    void cancelActionWithLookupId(String lookupId, final DraneTecCallback callback) {
        if (ValidationUtil.getPublishableKeyValidationError(context, callback, eventCallback) != null) {
            return;
        }
        network().post(HTConstants.CANCEL_ACTION_WITH_LOOKUPID_URL + encode(lookupId), null,
                ActionListResponse.class, HTConstants.CANCEL_ACTION_WITH_LOOKUPID_TAG,
                new Forward<ActionListResponse>(callback) {
                    @Override
                    public void onSuccess(ActionListResponse response) {
                        ArrayList<Action> actions = new ArrayList<>();
                        if (response != null && response.getResults() != null) {
                            actions.addAll(response.getResults());
                        }
                        // Always an ArrayList of Action, empty when nothing was listed.
                        callback.onSuccess(new SuccessResponse(actions));
                    }
                });
    }

    /*------------------------------- Placeline -------------------------------*/

    /**
     * The user's placeline for the day of the date (a PlacelineData).
     */
    void getPlaceline(Date date, DraneTecCallback callback) {
        if (ValidationUtil.getValidationError(context, callback, eventCallback) != null) {
            return;
        }
        // SimpleDateFormat uses the default time zone. Locale.US keeps ASCII digits in the
        // yyyy-MM-dd string.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        // The user id is encoded, and a null id is sent as an empty string.
        network().get(HTConstants.GET_PLACELINE + day + "&user_id=" + encode(getUserID()), PlacelineData.class,
                HTConstants.GET_PLACELINE_TAG, new Forward<PlacelineData>(callback));
    }

    /*------------------------------- Helpers -------------------------------*/

    private NetworkManager network() {
        // Uses the shared NetworkManager for the stored application context.
        return NetworkManager.getInstance(context);
    }

    private static String latLng(LatLng latLng) {
        // Joins the two fields of the LatLng with a comma and no space, for use in URL paths.
        return latLng.a + "," + latLng.b;
    }

    private static String encode(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c", and null becomes an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch returns the value unencoded only in
            // theory.
            return value;
        }
    }

    /**
     * Hands a server answer to a DraneTecCallback (which may be null) as a SuccessResponse, or its
     * error as is.
     */
    private static class Forward<T> implements NetworkManager.NetworkCallback<T> {

        /**
         * May be null; both methods check it before calling.
         */
        private final DraneTecCallback callback;

        Forward(DraneTecCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T response) {
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(response));
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            if (callback != null) {
                callback.onError(errorResponse);
            }
        }
    }
}
