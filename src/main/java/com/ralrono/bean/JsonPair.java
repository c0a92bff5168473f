/*
 * Holds two JSON objects together with an integer position that is fixed once the pair is built.
 */
package com.ralrono.bean;

import org.json.JSONObject;

public class JsonPair {
    public final int position;
    public JSONObject first, second;

    public JsonPair(JSONObject first, JSONObject second, int i) {
        this.first = first;
        this.second = second;
        this.position = i;
    }
}
