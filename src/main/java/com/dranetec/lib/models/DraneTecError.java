/*
 * Defines the fixed set of failures the library reports on its own, as an enum whose constants
 * each pair a numeric code with a message for the user. ErrorResponse reads both values when it is
 * built from a type.
 */
package com.dranetec.lib.models;

/**
 * Errors the library reports before or instead of a server answer; each type has a code and a
 * message (ErrorResponse carries both).
 */
public class DraneTecError {

    /**
     * The codes are not in declaration order: ACTION_NOT_FOUND is 115 but is declared before 111.
     * So ordinal() and the order of values() never match the code, and a code must always be read
     * through getErrorCode.
     */
    public enum Type {
        PUBLISHABLE_KEY_NOT_CONFIGURED(101, "Publishable key is not configured. Call DraneTec.initialize with your publishable key."),
        USER_ID_NOT_CONFIGURED(102, "User id is not configured. Create a user or set a user id first."),
        PLAY_SERVICES_UNAVAILABLE(103, "Google Play services are not available on this device."),
        PERMISSIONS_NOT_REQUESTED(104, "Location permission is not granted."),
        LOCATION_SETTINGS_DISABLED(105, "Location services are turned off."),
        LOCATION_SETTINGS_LOW_ACCURACY(106, "Location accuracy is not set to high."),
        INVALID_ACTION_ID_LIST(107, "The list of action ids is empty."),
        INVALID_ACTION_ID(108, "The action id is empty."),
        INVALID_LOOKUP_ID(109, "The lookup id is empty."),
        INVALID_PARAM(110, "A required parameter is missing."),
        ACTION_NOT_FOUND(115, "No action was found to track."),
        LOCATION_UNAVAILABLE(111, "The current location could not be found."),
        NETWORK_ERROR(112, "The server could not be reached."),
        SERVER_ERROR(113, "The server could not process the request."),
        INVALID_RESPONSE(114, "The server's answer could not be read.");

        private final int errorCode;
        private final String errorMessage;

        /**
         * Enum constructors run once per constant when the class loads, and both fields are final,
         * so a type's code and message never change at run time.
         */
        Type(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
