/*
 * Implements Volley's Network for the library's RequestQueue. performRequest opens one
 * HttpURLConnection per request, copies Volley's timeout and headers onto it, picks the method,
 * writes the body, then reads the status, body and headers into a NetworkResponse. The status
 * decides between returning and throwing a VolleyError subclass, and I/O failures become
 * TimeoutError or NoConnectionError. The connection is always disconnected in finally, and read()
 * drains and closes whichever stream the status selected.
 */
package com.dranetec.lib.internal.common.network;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Performs the library's Volley requests with HttpURLConnection. (Volley's own BasicNetwork and
 * HurlStack also refer to the Apache HTTP client, which newer platforms no longer have.) A PATCH
 * goes out as a POST with "X-HTTP-Method-Override: PATCH", since HttpURLConnection has no PATCH.
 * A 2xx answer is returned; 401 and 403 throw AuthFailureError, other 4xx ClientError, the rest
 * ServerError, each carrying the answer.
 */
class HTTPNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Start time on the monotonic clock, used for the network time reported in the
        // NetworkResponse.
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Connecting and each read get the full request timeout separately, so a slow request
            // can run longer than that value before TimeoutError.
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // getHeaders is where the request classes add their authorization and device headers;
            // an AuthFailureError it throws is already a VolleyError and propagates unchanged.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = null;
            // GET and DELETE send no body. PUT, PATCH and every other method code, including POST,
            // fall through to sending getBody(), and all method codes other than GET, DELETE and
            // PUT go out as POST.
            switch (request.getMethod()) {
                case Request.Method.GET:
                    connection.setRequestMethod("GET");
                    break;
                case Request.Method.DELETE:
                    connection.setRequestMethod("DELETE");
                    break;
                case Request.Method.PUT:
                    connection.setRequestMethod("PUT");
                    body = request.getBody();
                    break;
                case Request.Method.PATCH:
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                    body = request.getBody();
                    break;
                default:
                    connection.setRequestMethod("POST");
                    body = request.getBody();
                    break;
            }
            // With a null body no output stream is opened and no Content-Type is set.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int statusCode = connection.getResponseCode();
            // For status 400 and above the body is on the error stream, which can be null; read()
            // turns null into an empty array, whereas getInputStream would throw for those codes.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = read(in);
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key; it is skipped so
                // that every Header has a name.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        headers.add(new Header(header.getKey(), value));
                    }
                }
            }
            NetworkResponse response = new NetworkResponse(statusCode, data, false,
                    SystemClock.elapsedRealtime() - start, headers);
            // E.g. 204 is returned, 401 and 403 throw AuthFailureError, 404 throws ClientError,
            // and 500 or any 1xx or 3xx status that reaches here throws ServerError.
            if (statusCode >= 200 && statusCode < 300) {
                return response;
            }
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthFailureError(response);
            }
            if (statusCode >= 400 && statusCode < 500) {
                throw new ClientError(response);
            }
            throw new ServerError(response);
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NoConnectionError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the stream to a byte array in 4096-byte chunks until end of stream, then closes it
     * even if a read fails.
     */
    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
