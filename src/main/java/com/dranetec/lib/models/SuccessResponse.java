/*
 * Wraps any result in an untyped holder; callers must cast getResponseObject to the type their
 * call returns.
 */
package com.dranetec.lib.models;

/**
 * The result handed to DraneTecCallback.onSuccess. What getResponseObject holds depends on the
 * call: a User, an Action, an ArrayList of Action (trackAction and the other track calls, lookups
 * by short code or lookup id), an ArrayList of User, a DraneTecLocation, the ETA in seconds as a
 * Double, or a PlacelineData.
 */
public class SuccessResponse {

    private Object responseObject;

    public SuccessResponse(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    @Override
    public String toString() {
        // Delegates to the wrapped object's toString, and prints "null" when the holder was built
        // with null.
        return "SuccessResponse{responseObject=" + responseObject + "}";
    }
}
