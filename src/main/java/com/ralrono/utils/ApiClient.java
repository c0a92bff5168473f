/*
 * Every public send method ends in request, which wraps the arguments into a JsonObjectRequest
 * carrying the stored headers. That request then goes through addToRequestQueue, which stamps the
 * tag and the shared retry policy before queueing. The tag links requests to their caller:
 * cancelRequests and its aliases cancel everything queued under one tag. The header map, the queue
 * and the retry policy are shared by every request this client makes.
 */
package com.ralrono.utils;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Volley client (built by NetworkModule): JSON requests with the app's headers and retry
 * policy, tagged so that a screen can cancel its own requests.
 * <p>
 * A request takes the method (0 GET, 1 POST, 2 PUT, 3 DELETE), the URL, query parameters (may be
 * null), a JSON body (may be null), the listeners and a tag; request, sendRequest, makeRequest,
 * addRequest and makeJsonRequest all send one.
 */
public class ApiClient {

    /**
     * Held by reference and returned as is for every request, so later changes to this map show up
     * in requests built afterwards.
     */
    private final HashMap<String, String> headers;
    private final RequestQueue requestQueue;
    private final RetryPolicy retryPolicy;

    public ApiClient(HashMap<String, String> headers, RequestQueue requestQueue, RetryPolicy retryPolicy) {
        this.headers = headers;
        this.requestQueue = requestQueue;
        this.retryPolicy = retryPolicy;
    }

    public void request(int method, String url, HashMap<String, String> params, JSONObject body,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        // Query parameters are folded into the URL; the body, when non-null, is sent as JSON.
        JsonObjectRequest request = new JsonObjectRequest(method, withQuery(url, params), body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // Routing through addToRequestQueue gives JSON requests the same tagging and retry policy
        // as any other request.
        addToRequestQueue(request, tag);
    }

    public void sendRequest(int method, String url, HashMap<String, String> params, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        request(method, url, params, body, listener, errorListener, tag);
    }

    public void makeRequest(int method, String url, HashMap<String, String> params, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        request(method, url, params, body, listener, errorListener, tag);
    }

    public void addRequest(int method, String url, HashMap<String, String> params, JSONObject body,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        request(method, url, params, body, listener, errorListener, tag);
    }

    public void makeJsonRequest(int method, String url, HashMap<String, String> params, JSONObject body,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        request(method, url, params, body, listener, errorListener, tag);
    }

    /** Queues any Volley request (images, ...) under the given tag with the app's retry policy. */
    public void addToRequestQueue(Request<?> request, Object tag) {
        // The tag is set before the request is added, so cancelRequests can find it from the
        // moment it is queued.
        request.setTag(tag);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    /** Cancels every queued request carrying the tag. */
    public void cancelRequests(Object tag) {
        // Requests queued under other tags keep running.
        requestQueue.cancelAll(tag);
    }

    public void cancelAll(Object tag) {
        cancelRequests(tag);
    }

    public void cancelPendingRequests(Object tag) {
        cancelRequests(tag);
    }

    public void release(Object tag) {
        cancelRequests(tag);
    }

    /**
     * Returns the URL unchanged for null or empty params. Otherwise each pair is URL-encoded and
     * appended after any query the URL already has, in the HashMap's iteration order. For example,
     * "menu" with {page=2} becomes "menu?page=2".
     */
    private static String withQuery(String url, HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
