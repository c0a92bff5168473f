/*
 * Pairs any object with an integer code; both fields are public and default to null and 0.
 */
package com.ralrono.location.model;

public class TaggedValue {
    public Object value = null;
    public int code = 0;

    public TaggedValue() {
    }

    public TaggedValue(Object value, int code) {
        this.value = value;
        this.code = code;
    }
}
