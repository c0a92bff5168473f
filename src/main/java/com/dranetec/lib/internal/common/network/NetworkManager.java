/*
 * Sends all library traffic through one process-wide RequestQueue backed by HTTPNetwork and
 * NoCache. get, post and patch build a request for BuildConfig.BASE_URL plus the path, tag it and
 * queue it. listener and errorListener wrap the caller's NetworkCallback; the error side first
 * turns the VolleyError into an ErrorResponse with getErrorResponse and logs it. The singleton is
 * tied to an application context, and it is rebuilt, stopping the old queue, when a different one
 * is passed.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NoCache;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.ErrorResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Sends the library's requests to the tracking server (BuildConfig.BASE_URL followed by an
 * HTConstants path) on one Volley queue. Answers and errors arrive on the main thread; a request
 * can be cancelled by its tag.
 */
public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * For each request exactly one of these is called, unless the request is cancelled first, in
     * which case neither is.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T response);

        void onError(ErrorResponse errorResponse);
    }

    private static NetworkManager instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private NetworkManager(Context context) {
        // Keeping the application context means queued requests never hold on to an Activity; a
        // context whose getApplicationContext is null is kept as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Answers are never cached. (Volley.newRequestQueue is not used: see HTTPNetwork.)
        this.requestQueue = new RequestQueue(new NoCache(), new HTTPNetwork());
        // start() launches Volley's dispatcher threads; until it runs, queued requests are not
        // sent.
        this.requestQueue.start();
    }

    /**
     * One manager per application.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity, so a new manager is built only when a different
        // application context arrives; stop() ends the old queue's dispatcher threads before it is
        // replaced.
        if (instance == null || instance.context != applicationContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new NetworkManager(applicationContext);
        }
        return instance;
    }

    public <T> void get(String path, Class<T> responseType, String tag, NetworkCallback<T> callback) {
        // A GET passes a null body, so nothing is written to the connection.
        add(new HTTPRequest<T>(Request.Method.GET, BuildConfig.BASE_URL + path, null, context, responseType,
                listener(callback), errorListener(path, callback)), tag);
    }

    /**
     * body is written as JSON; null sends an empty object.
     */
    public <T> void post(String path, Object body, Class<T> responseType, String tag, NetworkCallback<T> callback) {
        add(new HTTPRequest<T>(Request.Method.POST, BuildConfig.BASE_URL + path, json(body), context, responseType,
                listener(callback), errorListener(path, callback)), tag);
    }

    public <T> void patch(String path, Object body, Class<T> responseType, String tag, NetworkCallback<T> callback) {
        // PATCH uses HTTPPatchRequest instead of HTTPRequest, and HTTPNetwork then sends it as a
        // POST carrying the method-override header.
        add(new HTTPPatchRequest<T>(BuildConfig.BASE_URL + path, json(body), context, responseType,
                listener(callback), errorListener(path, callback)), tag);
    }

    public void cancel(String tag) {
        // Volley matches tags by identity, so pass the same tag object that was given to get, post
        // or patch; matching queued or in-flight requests then call neither callback.
        requestQueue.cancelAll(tag);
    }

    private void add(Request<?> request, String tag) {
        request.setTag(tag);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private static String json(Object body) {
        return body == null ? "{}" : HTGson.gson().toJson(body);
    }

    private static <T> Response.Listener<T> listener(final NetworkCallback<T> callback) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null callback means the answer is dropped.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        };
    }

    private static <T> Response.ErrorListener errorListener(final String path, final NetworkCallback<T> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorResponse errorResponse = getErrorResponse(error);
                // Every failure is logged with its path, even when no callback is given.
                HTLog.e(TAG, "Request " + path + " failed: " + errorResponse);
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        };
    }

    /**
     * An HTTP error keeps its status code and the server's "detail" (or "message") as its message;
     * no answer at all is a NETWORK_ERROR, an unreadable answer an INVALID_RESPONSE.
     */
    static ErrorResponse getErrorResponse(VolleyError error) {
        // Checked first because the ParseError built in HTTPRequest carries no networkResponse and
        // would otherwise be reported as NETWORK_ERROR.
        if (error instanceof ParseError) {
            return new ErrorResponse(DraneTecError.Type.INVALID_RESPONSE);
        }
        NetworkResponse response = error == null ? null : error.networkResponse;
        // No response means no HTTP answer was received, e.g. a TimeoutError or NoConnectionError
        // from HTTPNetwork.
        if (response == null) {
            return new ErrorResponse(DraneTecError.Type.NETWORK_ERROR);
        }
        String message = null;
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonElement element = new JsonParser().parse(body);
            // E.g. a 404 with body {"detail": "Not found."} gives SERVER_ERROR, 404 and the
            // message "Not found.". A body with neither key, or one that is not JSON, leaves the
            // message null but keeps the status code.
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("detail") && object.get("detail").isJsonPrimitive()) {
                    message = object.get("detail").getAsString();
                } else if (object.has("message") && object.get("message").isJsonPrimitive()) {
                    message = object.get("message").getAsString();
                }
            }
        } catch (Exception e) {
            // A body that cannot be read is only logged, so the status code is still reported.
            HTLog.w(TAG, "Unreadable error body: " + e);
        }
        return new ErrorResponse(DraneTecError.Type.SERVER_ERROR, response.statusCode, message);
    }
}
