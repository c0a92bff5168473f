/*
 * Builds a Volley PATCH request that sends a JSON body, gzip-compressed when compression succeeds
 * and as plain UTF-8 bytes otherwise, and parses the JSON reply into the caller's class with Gson.
 * Each constructor calls getRequestBody, which calls getCompressed. getCompressed sets
 * mGzipEnabled, and getHeaders later reads that flag to add Content-Encoding, so the body must be
 * built before Volley asks for headers; both constructors do this. getHeaders adds token, device
 * and battery headers, then any caller headers. Parsed results reach the success listener through
 * a weak reference.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * PATCH request for Volley.
 */
class HTTPPatchRequest<T> extends JsonRequest<T> {

    private static final String TAG = HTTPPatchRequest.class.getSimpleName();

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_ENCODING = "Content-Encoding";
    private static final String HEADER_METHOD_OVERRIDE = "X-HTTP-Method-Override";
    private static final String HEADER_METHOD_OVERRIDE_VALUE = "PATCH";
    private static final String ENCODING_GZIP = "gzip";

    /**
     * Held weakly, so a listener that nothing else references can be collected and its response
     * silently dropped in deliverResponse.
     */
    private final WeakReference<Response.Listener<T>> mListener;
    private final Gson mGson;
    private final Class<T> mResponseType;

    private String mToken;

    private Context context;
    private String packageName;
    private byte[] requestBody;
    private final HashMap<String, String> additionalHeaders;
    /**
     * Must match requestBody: true only when requestBody holds gzip data. It is reset to false by
     * this initializer after super() returns and before getRequestBody runs.
     */
    private boolean mGzipEnabled = false;


    /**
     * Constructor for Default Request.
     *
     * @param url           Request URL
     * @param body          Json String body
     * @param context       Activity/Service context
     * @param responseType  Response Class format
     * @param successParams Request successful callback
     * @param errorParams   Request failure callback
     */
    HTTPPatchRequest(String url, String body, Context context, Class<T> responseType,
                     Response.Listener<T> successParams, Response.ErrorListener errorParams) {

        // The superclass receives the raw string, but getBody is overridden, so the bytes actually
        // sent are requestBody.
        super(Request.Method.PATCH, url, body, successParams, errorParams);

        this.context = context;
        requestBody = getRequestBody(body);
        mResponseType = responseType;
        mListener = new WeakReference<Response.Listener<T>>(successParams);
        mGson = HTGson.gson();
        // Null makes getHeaders skip the caller-header step.
        additionalHeaders = null;

        // May be null; getHeaders then sends "Token " with an empty key.
        mToken = DraneTec.getPublishableKey(context);
        packageName = context.getPackageName();
    }

    /**
     * Constructor for Custom Headers Request.
     *
     * @param url               Request URL
     * @param additionalHeaders Additional HTTP headers
     * @param body              Json String body
     * @param context           Activity/Service context
     * @param responseType      Response Class format
     * @param successParams     Request successful callback
     * @param errorParams       Request failure callback
     */
    HTTPPatchRequest(String url, HashMap<String, String> additionalHeaders, String body, Context context,
                     Class<T> responseType, Response.Listener<T> successParams, Response.ErrorListener errorParams) {

        super(Request.Method.PATCH, url, body, successParams, errorParams);

        this.context = context;
        requestBody = getRequestBody(body);
        mResponseType = responseType;
        mListener = new WeakReference<Response.Listener<T>>(successParams);
        mGson = HTGson.gson();
        // These entries are applied last in getHeaders, so a key such as Authorization here
        // replaces the default value.
        this.additionalHeaders = additionalHeaders;

        mToken = DraneTec.getPublishableKey(context);
        packageName = context.getPackageName();
    }

    private byte[] getCompressed(String toBeCompressed) {
        byte[] compressed = null;
        if (toBeCompressed != null) {
            try {
                // The string length is only a starting capacity; the stream grows as needed.
                ByteArrayOutputStream obj = new ByteArrayOutputStream(toBeCompressed.length());
                GZIPOutputStream gzipOut = new GZIPOutputStream(obj, 32);
                gzipOut.write(toBeCompressed.getBytes("UTF-8"));
                // Closing finishes the gzip trailer; reading the array before close would give an
                // incomplete stream.
                gzipOut.close();
                compressed = obj.toByteArray();
                obj.close();
                // The flag is set only after the whole body compressed, so a partial result is
                // never marked as gzip.
                mGzipEnabled = true;
            } catch (Exception e) {
                HTLog.e(TAG, "Exception occurred while getCompressed: " + e);
                mGzipEnabled = false;
            } catch (OutOfMemoryError e) {
                HTLog.e(TAG, "OutOfMemory Error occurred while getCompressed: " + e);
                mGzipEnabled = false;
            }
        }
        return compressed;
    }

    private byte[] getRequestBody(String mRequestBody) {

        byte[] compressed = getCompressed(mRequestBody);
        byte[] requestBody = null;
        // For a body such as "{}", the gzip bytes are used. If compression failed, the plain UTF-8
        // bytes are used. A null body leaves both null, and getBody then returns null.
        if (mGzipEnabled)
            requestBody = compressed;
        else if (mRequestBody != null) {
            try {
                requestBody = mRequestBody.getBytes("utf-8");
            } catch (Exception e) {
                HTLog.e(TAG, "Exception occurred while getRequestBody: " + e);
            }
        }
        return requestBody;
    }

    @Override
    public byte[] getBody() {
        return requestBody;
    }

    /**
     * Reverses getCompressed by reading the gzip stream in 32-byte chunks. Although IOException is
     * declared, every exception, including a null or non-gzip input, is caught and turns into a
     * null return.
     */
    public static String getDecompressed(byte[] toBeDecompressed) throws IOException {
        String toBeReturned = null;
        try {
            ByteArrayInputStream obj = new ByteArrayInputStream(toBeDecompressed);
            GZIPInputStream gin = new GZIPInputStream(obj, 32);
            ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[32];

            int bytes_read;
            while ((bytes_read = gin.read(buffer)) != -1) {
                decompressed.write(buffer, 0, bytes_read);
            }
            gin.close();
            obj.close();
            // Decodes as UTF-8 to match the encoding used in getCompressed.
            toBeReturned = decompressed.toString("UTF-8");
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while getDecompressed: " + e);
        }
        return toBeReturned;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        /*
         * Authorization
         *
         */
        Map headers = new HashMap<String, String>();

        String tokenAppType = "Token ";
        String token = mToken == null ? "" : mToken;
        // Example: with key "abc" the header is "Token abc"; with no key it is "Token ".
        headers.put(HEADER_AUTHORIZATION, tokenAppType + token);
        headers.put("User-Agent", "DraneTec " + DraneTec.getSDKPlatform() + " SDK/0.4.18 (Android " + Build.VERSION.RELEASE + ")");
        headers.put("Device-Time", DateTimeUtility.getCurrentTime());
        headers.put("Device-ID", Utils.getDeviceId(context));
        headers.put("App-ID", packageName);
        // Battery entries go in after the fixed headers, so one with the same name would replace
        // them.
        headers.putAll(Utils.getBatteryHeader(context));

        // Adding Gzip Header.
        if (mGzipEnabled)
            headers.put(HEADER_ENCODING, ENCODING_GZIP);

        /*
         * Additional Headers
         *
         */
        // Add any other header params passed to this object
        if (additionalHeaders != null) {
            // Later puts replace earlier ones, so caller headers override every default above.
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        return headers;
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Both branches return the superclass result, so the logging here never changes which
        // error is delivered.
        if (null != volleyError && null != volleyError.networkResponse) {
            VolleyError error = volleyError;

            try {
                // A decoding failure is only logged, so a bad charset or body cannot stop the
                // error from being delivered.
                String jsonString = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                HTLog.i(TAG, "Status Code: " + error.networkResponse.statusCode + " Data: " + jsonString);
            } catch (Exception e) {
                HTLog.e(TAG, "Exception occurred while HTTPPatchRequest parseNetworkError: " + e, e);
            }
            error = super.parseNetworkError(volleyError);
            return error;
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {


        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Gson maps the decoded text onto mResponseType, and the cache entry is built from the
            // response headers.
            return Response.success(
                    mGson.fromJson(json, mResponseType),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // A bad charset or malformed JSON becomes a ParseError delivered to the error listener
            // instead of being thrown.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Skips delivery when the weakly held listener has been collected.
        if (mListener.get() != null) {
            mListener.get().onResponse(response);
        }
    }


    @Override
    public String getBodyContentType() {
        // Declares the JSON type only; gzip is announced separately through Content-Encoding in
        // getHeaders.
        return "application/json; charset=utf-8";
    }

}
