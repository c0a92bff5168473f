/*
 * Volley JsonRequest that adds the library's identifying headers and reads the answer with HTGson.
 * The publishable key and package name are captured once, when the request is built. Device time,
 * device id and battery headers are computed in getHeaders each time Volley asks for them.
 * parseNetworkResponse runs on Volley's dispatcher thread before the listener is called.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.Utils;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * GET, POST or DELETE request to the tracking server with a JSON body, whose JSON answer is read
 * into responseType. Sends the same headers as HTTPPatchRequest (publishable key, SDK, device
 * time and id, app id, battery), without compressing the body.
 */
class HTTPRequest<T> extends JsonRequest<T> {

    private final Class<T> mResponseType;
    private final Context context;
    private final String mToken;
    private final String packageName;

    HTTPRequest(int method, String url, String body, Context context, Class<T> responseType,
                Response.Listener<T> successParams, Response.ErrorListener errorParams) {
        // JsonRequest sends the string as the body with a JSON content type; a null string means
        // no body.
        super(method, url, body, successParams, errorParams);
        this.context = context;
        this.mResponseType = responseType;
        // Read at construction, so a key changed after the request is queued does not affect it.
        this.mToken = DraneTec.getPublishableKey(context);
        this.packageName = context.getPackageName();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // A missing key still sends the header, as "Token " with nothing after it.
        headers.put("Authorization", "Token " + (mToken == null ? "" : mToken));
        headers.put("User-Agent", "DraneTec " + DraneTec.getSDKPlatform() + " SDK/0.4.18 (Android " + Build.VERSION.RELEASE + ")");
        headers.put("Device-Time", DateTimeUtility.getCurrentTime());
        String deviceId = Utils.getDeviceId(context);
        // Device-ID is left out rather than sent empty when no id is available.
        if (deviceId != null) {
            headers.put("Device-ID", deviceId);
        }
        headers.put("App-ID", packageName);
        headers.putAll(Utils.getBatteryHeader(context));
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The text is decoded with the charset named in Content-Type, or Volley's default when
            // none is given. A JSON syntax error becomes a ParseError, which
            // NetworkManager.getErrorResponse maps to INVALID_RESPONSE.
            return Response.success(HTGson.gson().fromJson(json, mResponseType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
