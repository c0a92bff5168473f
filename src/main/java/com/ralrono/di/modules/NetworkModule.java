/*
 * Builds the networking stack from plain methods that the factories in this package call. The
 * header map feeds both an OkHttp interceptor and the Volley ApiClient. The interceptor goes into
 * an OkHttpClient, which joins a Gson built from a date pattern to make the Retrofit that creates
 * ApiService. Every method builds new objects on each call.
 */
package com.ralrono.di.modules;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrono.api.ApiService;
import com.ralrono.utils.ApiClient;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {

    public HashMap<String, String> provideHeaders(){
        String UNPW = "USERNAME:PASSWORD";
        // NO_WRAP keeps the Base64 output on a single line, because a line break inside the header
        // value would corrupt it.
        String auth = "Basic " + Base64.encodeToString(UNPW.getBytes(), Base64.NO_WRAP);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", auth);

        return headers;
    }

    public ApiClient provideJsonRequest(HashMap<String, String> headers,
                                        RequestQueue requestQueue, RetryPolicy policy){
        return new ApiClient(headers, requestQueue, policy);
    }

    public RetryPolicy provideRetryPolicy(){

        // 90000 ms is the first attempt's timeout. Volley's DefaultRetryPolicy grows the timeout
        // by the backoff multiplier on each retry, so with its defaults of one retry and
        // multiplier 1, the retry waits 180000 ms.
        return new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public RequestQueue provideRequestQueue(Context context) {

        // Passing the application context keeps the queue from holding on to an Activity.
        return Volley.newRequestQueue(context.getApplicationContext());
    }

    public Interceptor provideHeadersInterceptor(final HashMap<String, String> headers) {

        // Replaces the headers of every request with the given ones
        return new Interceptor() {
            @Override public Response intercept(Interceptor.Chain chain) throws IOException {

                // The map is turned into Headers again for each request. Headers.of throws if any
                // key or value is null, so such an entry fails every call.
                return chain.proceed(chain.request().newBuilder()
                        .headers(Headers.of(headers))
                        .build()
                );
            }
        };
    }

    public OkHttpClient provideOkHttpClient(Interceptor interceptor) {

        return new OkHttpClient()
                .newBuilder()
                .addInterceptor(interceptor)
                .build();
    }

    public Gson provideGson(String format) {

        // Only fields marked @Expose are serialized or deserialized; unannotated fields are
        // skipped in both directions.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat(format).create();
    }

    public Retrofit provideRetrofit(OkHttpClient client, Gson gson) {

        // Gson converts request and response bodies, and the RxJava2 call adapter lets ApiService
        // methods return RxJava 2 types.
        return new Retrofit.Builder()
                .baseUrl(com.ralrono.utils.ApiKeys.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public ApiService provideApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

}
