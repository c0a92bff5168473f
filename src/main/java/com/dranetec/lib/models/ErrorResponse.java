/*
 * Builds the error value passed to callbacks, either straight from a DraneTecError type or from a
 * type plus an explicit code and message. The type is kept alongside the code and message.
 */
package com.dranetec.lib.models;

/**
 * An error handed to DraneTecCallback.onError: a code (a DraneTecError type's code, or the HTTP
 * status of a failed request) and a message for the user.
 */
public class ErrorResponse {

    private int errorCode;
    private String errorMessage;
    private DraneTecError.Type errorType;

    public ErrorResponse(DraneTecError.Type errorType) {
        this.errorType = errorType;
        this.errorCode = errorType.getErrorCode();
        this.errorMessage = errorType.getErrorMessage();
    }

    /**
     * An error of the given type whose message says more than the type's own (e.g. the server's
     * "detail"); an empty message keeps the type's message.
     */
    public ErrorResponse(DraneTecError.Type errorType, int errorCode, String errorMessage) {
        this.errorType = errorType;
        // The code is taken as given, not from the type. A failed request can therefore carry its
        // HTTP status (for example SERVER_ERROR with 500) while the message still falls back to
        // the type's own.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage == null || errorMessage.isEmpty() ? errorType.getErrorMessage() : errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResponse{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
