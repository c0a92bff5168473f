/*
 * Checks that the SDK is ready before an operation and reports a failure through the given
 * callbacks and the SDK log. The checks are layered: the location check runs the Play Services
 * check, which runs the base key and user check. Each layer returns an inner failure unchanged,
 * and the inner layer has already notified callbacks and logged it, so each failure is reported
 * once. A separate helper filters out locations that have a zero coordinate.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;

public class ValidationUtil {

    private static final String TAG = ValidationUtil.class.getSimpleName();

    /**
     * Returns null when both the publishable key and the user id are set. If both are missing, the
     * user id error is assigned last and replaces the key error, so only that one is reported.
     * Each non-null callback gets onError before the message is logged.
     */
    public static ErrorResponse getValidationError(Context context, DraneTecCallback callback, DraneTecEventCallback eventCallback) {
        ErrorResponse errorResponse = null;
        if (!DraneTecUtils.isPublishableKeyConfigured(context)) {
            errorResponse = new ErrorResponse(DraneTecError.Type.PUBLISHABLE_KEY_NOT_CONFIGURED);
        }
        if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
            errorResponse = new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED);
        }
        if (errorResponse != null) {
            if (callback != null) {
                callback.onError(errorResponse);
            }
            if (eventCallback != null) {
                eventCallback.onError(errorResponse);
            }
            HTLog.e(TAG,errorResponse.getErrorMessage());
        }
        return errorResponse;
    }

    /**
     * When the base check fails, its error is returned as is, and Play Services are never queried.
     * The callbacks are not called again here.
     */
    public static ErrorResponse getPlayServicesValidationError(Context context, DraneTecCallback callback, DraneTecEventCallback eventCallback) {
        ErrorResponse errorResponse = getValidationError(context,callback,eventCallback);
        if(errorResponse == null) {
            if (!DraneTecUtils.isPlayServicesAvailable(context)) {
                // The same message goes to both HTLog and the Android log, so the error query runs
                // twice.
                HTLog.e(TAG, "Play Services error: " + DraneTecUtils.getPlayServicesError(context));
                Log.e(TAG, "Play Services error: " + DraneTecUtils.getPlayServicesError(context));
                errorResponse = new ErrorResponse(DraneTecError.Type.PLAY_SERVICES_UNAVAILABLE);
            }
            // At this point a non-null error can only come from the Play Services check above.
            if (errorResponse != null) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
                if (eventCallback != null) {
                    eventCallback.onError(errorResponse);
                }
                HTLog.e(TAG, errorResponse.getErrorMessage());
            }
        }
        return errorResponse;
    }

    /**
     * All three checks run, and each later failure overwrites the earlier one. For example, with
     * permission missing and location turned off, the caller gets only LOCATION_SETTINGS_DISABLED.
     */
    public static ErrorResponse getLocationServicesValidationError(Context context, DraneTecCallback callback, DraneTecEventCallback eventCallback) {
        ErrorResponse errorResponse = getPlayServicesValidationError(context,callback,eventCallback);
        if (errorResponse == null) {
            if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
                errorResponse = new ErrorResponse(DraneTecError.Type.PERMISSIONS_NOT_REQUESTED);
            }
            if (!DraneTecUtils.isLocationEnabled(context)) {
                errorResponse = new ErrorResponse(DraneTecError.Type.LOCATION_SETTINGS_DISABLED);
            }
            if (!DraneTecUtils.isLocationAccuracyHigh(context)) {
                errorResponse = new ErrorResponse(DraneTecError.Type.LOCATION_SETTINGS_LOW_ACCURACY);
            }
            if (errorResponse != null) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
                if (eventCallback != null) {
                    eventCallback.onError(errorResponse);
                }
                HTLog.e(TAG, errorResponse.getErrorMessage());
            }
        }
        return errorResponse;
    }

    /**
     * Unlike getValidationError, this checks only the publishable key, so a missing user id does
     * not fail it.
     */
    public static ErrorResponse getPublishableKeyValidationError(Context context, DraneTecCallback callback, DraneTecEventCallback eventCallback) {
        ErrorResponse errorResponse = null;
        if (!DraneTecUtils.isPublishableKeyConfigured(context)) {
            errorResponse = new ErrorResponse(DraneTecError.Type.PUBLISHABLE_KEY_NOT_CONFIGURED);
        }
        if (errorResponse != null) {
            if (callback != null) {
                callback.onError(errorResponse);
            }
            if (eventCallback != null) {
                eventCallback.onError(errorResponse);
            }
            HTLog.e(TAG,errorResponse.getErrorMessage());
        }
        return errorResponse;
    }

    /**
     * A coordinate counts as invalid only when it is exactly 0. For example, latitude 12.5 with
     * longitude 0.0 returns null, while latitude 12.5 with longitude 0.1 returns the same object
     * that was passed in.
     */
    public static Location getValidatedLocation(Location location) {
        if(location == null) {
            return null;
        }
        else if(location.getLongitude() == 0 || location.getLatitude() == 0) {
            return null;
        }
        else {
            return location;
        }
    }
}
