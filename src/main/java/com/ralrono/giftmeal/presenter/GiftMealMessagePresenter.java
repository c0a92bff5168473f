/*
 * Fetches the gift-meal message texts from the server and passes them to the view. The constructor
 * fills requester through the app component, so that has to happen before loadMessages sends its
 * GET. loadMessages shows loading, and each listener hides it again before showing the list, an
 * error dialog or a generic error. The presenter itself is passed to both makeRequest and
 * cancelRequests.
 */
package com.ralrono.giftmeal.presenter;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.giftmeal.GiftMealMessageView;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftMealMessagePresenter {

    private final GiftMealMessageView view;

    ApiClient requester;

    public GiftMealMessagePresenter(GiftMealMessageView view) {
        this.view = view;
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    public void loadMessages(final Context context) {
        view.showLoading();
        Response.Listener<JSONObject> gm_messages_response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject object) {
                view.hideLoading();

                // Status is matched case-insensitively; any other value, including a missing one
                // read as "", shows the server's message in an error dialog.
                if ("success".equalsIgnoreCase(object.optString("status"))) {
                    JSONArray jsonArray = object.optJSONArray("gift_meal_messages");
                    ArrayList<String> messageList = new ArrayList<>();

                    // A missing or empty array only hides the loader, so showReceivers is not
                    // called.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int arrayLength = jsonArray.length();
                        for (int i = 0; i < arrayLength; i++) {
                            JSONObject message = jsonArray.optJSONObject(i);
                            // Entries that are not objects are skipped; an object without
                            // "message" adds "".
                            if (message != null) {
                                messageList.add(message.optString("message"));
                            }
                        }
                        // The fixed entry always comes last, so two server messages give a list of
                        // three.
                        messageList.add("Custom Message");
                        view.showReceivers(messageList);
                    }
                } else {
                    AppUtils2.showErrorDialog(object.optString("message"), context);
                }
            }
        };

        Response.ErrorListener gm_messages_error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.hideLoading();
                view.showError();
            }
        };

        requester.makeRequest(Request.Method.GET, com.ralrono.utils.ApiKeys.baseUrl() + "api/gift_meals/gift_meal_messages.json", AppUtils2.addCommonParams(context, (HashMap) null, "gift_meals/gift_meal_messages.json"), null, gm_messages_response, gm_messages_error, this);
    }

    public void cancelRequests(Context context){
        requester.cancelRequests(this);
    }
}
