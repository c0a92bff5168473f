/*
 * Drives the order-confirmation screen for a View2. The constructor gets its ApiClient and
 * preferences from the app component and clears the stored delivery-address choice.
 * handleArguments then registers itself as the view's listener and passes the order to the view.
 * For gift orders it either sends the gift message saved in preferences or fetches a default
 * message from the server and sends that, and it may schedule a delayed app-rating check. Every
 * request is queued with the presenter as its last argument, which is what detach passes to
 * cancelAll, and the callbacks check isAdded before touching the UI.
 */
package com.ralrono.orderconfirmation.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.apprate.model.AppRateModel;
import com.ralrono.apprate.view.AppRateDialog;
import com.ralrono.common.base.StaticImage;
import com.ralrono.orderconfirmation.OrderConfirmationContract;
import com.ralrono.payment.model.CreateOrderApiResponse;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmationPresenter implements
        OrderConfirmationContract.View2.Listener {

    private final String tag = getClass().getName();

    private OrderConfirmationContract.View2 view = null;

    @Inject
    protected ApiClient apiClient;

    @Inject
    protected AppPreferences prefs;

    public OrderConfirmationPresenter(OrderConfirmationContract.View2 view) {

        // prefs is filled by the injection call below, so the preference write has to stay after
        // it or it would hit a null field.
        this.view = view;
        // add dependencies components
        RalronoApp.getInstance().getAppComponent().inject(this);

        // reset the selected delivery address after placing an order
        prefs.putLong("default_selected_address_id", 0L);

    }

    /**
     * Setting the listener comes first, so banner clicks and detach reach this presenter even when
     * arguments is null.
     */
    public void handleArguments(Bundle arguments) {

        view.setListener(this);

        // display received data on loading module
        if (arguments != null) {

            // A missing key reads as false, which skips the gift handling.
            boolean isGiftAMeal = arguments.getBoolean("isGiftAMeal");

            try {
                // A null or malformed order throws inside this try, at the latest at the tracking
                // call, and is only logged, so execution still reaches the rating check below.
                CreateOrderApiResponse createOrderApiResponse = arguments
                        .getParcelable("data");
                view.showOrder(createOrderApiResponse);
                RalronoApp.getInstance().trackEvent("OrderConfirmation", "Page",
                        "OrderConfirmation", String.valueOf(createOrderApiResponse.createOrderId), 1L);

                if (isGiftAMeal) {
                    Logger.debug(tag, "its a gift a meal order");
                    JSONObject giftMsgObj = null;
                    try {
                        // If the stored text does not parse, giftMsgObj stays null and a default
                        // message is fetched instead. sendGiftMessage stores an empty string
                        // afterwards, and that empty string also fails to parse.
                        giftMsgObj = new JSONObject(prefs.getString("giftmeal_message"));
                    } catch (JSONException e) {
                        // do nothing
                    }
                    if (giftMsgObj != null)
                        sendGiftMessage(giftMsgObj.optString("message"),
                                createOrderApiResponse.createOrderId + "",
                                giftMsgObj.optString("receiver_name"),
                                giftMsgObj.optBoolean("notify_friend"));
                    else
                        fetchGiftMessage(createOrderApiResponse.createOrderId + "",
                                createOrderApiResponse.orders.get(0).addressName);

                    // The flag is set as soon as a request has been queued, before any response
                    // arrives.
                    ApiKeys.giftMealOrderPlaced = true;
                }

            } catch (Exception e) {
                logError(e);
            }
        }

        // The prompt is scheduled only if it has never been opened and was ignored fewer than 2
        // times: counts 0 and 1 pass, and 2 stops it.
        if (!AppPreferences.getInstance(view.getHostActivity()).getBoolean("app_rating_previously_opened", false)
                && AppPreferences.getInstance(view.getHostActivity()).getInt("app_rating_ignored_count", 0) < 2) {
            // The no-argument Handler binds to the calling thread's looper, so this needs a looper
            // thread; the check runs 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAppRating();
                }
            }, 2000);
        }

    }

    /**
     * Adds the gift message to the common request params as a nested JSON body and sends it.
     * Progress is shown before the request and hidden by either callback.
     */
    private void sendGiftMessage(String message, String parentOrderId, String receiverName, boolean notifyFriend) {

        view.showProgress();

        JSONObject jsonObject;
        try {
            jsonObject = AppUtils2.addCommonJsonParams(view.getHostActivity(), null, "gift_meals/mark_meal_is_gifted_with_message.json");
            JSONObject giftMessageObject = new JSONObject();
            giftMessageObject.put("message", message);
            giftMessageObject.put("parent_order_id", parentOrderId);
            giftMessageObject.put("receiver_name", receiverName);
            giftMessageObject.put("sender_name", AppPreferences.getInstance(view.getHostActivity()).getString("UserName"));
            giftMessageObject.put("notify_friend", notifyFriend);
            // The server receives the message object nested under "gift_meal_message".
            jsonObject.put("gift_meal_message", giftMessageObject);
        } catch (Exception e) {
            // If building the body fails, the request still goes out, but it carries only the
            // common params and no message object.
            jsonObject = AppUtils2.addCommonJsonParams(view.getHostActivity(), null, "gift_meals/mark_meal_is_gifted_with_message.json");
            Logger.error(tag, String.valueOf(e), e);
        }

        Response.Listener<JSONObject> sucessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback can arrive after the fragment is removed, so isAdded guards the UI;
                // the returned status is only logged.
                if (view.isAdded()) {
                    view.hideProgress();
                    Logger.debug(tag,
                            "---status for isGifter call--"
                                    + response.optString("status"));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if (view.isAdded()) {
                    view.hideProgress();
                }
            }
        };
        // This call sends the JSON as the body with null params, while fetchGiftMessage sends
        // params and a null body.
        apiClient.sendRequest(2, ApiKeys.baseUrl() + "api/gift_meals/mark_meal_is_gifted_with_message.json", null, jsonObject, sucessListener,
                errorListener, this);

        // The saved message is cleared as soon as the request is queued, whatever the request
        // later returns.
        AppPreferences.getInstance(view.getHostActivity()).putString("giftmeal_message", "");

    }

    /**
     * Fetches the list of gift messages, then hands it to pickGiftMessage, which may call
     * sendGiftMessage with the chosen text.
     */
    private void fetchGiftMessage(final String orderId, final String receiverName) {

        view.showProgress();

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (view.isAdded()) {
                    pickGiftMessage(response, orderId, receiverName);
                    view.hideProgress();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                if (view.isAdded()) {
                    view.hideProgress();
                    // Only a failed fetch shows an error dialog; a failed send just hides the
                    // progress dialog.
                    AppUtils2.showErrorDialog(
                            view.getHostActivity().getString(R.string.common_error_msg), view.getHostActivity());
                }
            }
        };

        apiClient.sendRequest(0, ApiKeys.baseUrl() + "api/gift_meals/gift_meal_messages.json",
                AppUtils2.addCommonParams(view.getHostActivity(), null, "gift_meals/gift_meal_messages.json"), null,
                successListener, errorListener, this);

    }

    /**
     * Acts only when the status equals "success" in any letter case. It sends the first entry
     * whose default_message is true, with notify_friend false. For example, from [{default false},
     * {default true, "Enjoy"}, {default true, "Hi"}] it sends "Enjoy".
     */
    private void pickGiftMessage(JSONObject response, String orderId, String receiverName) {

        if ("success".equalsIgnoreCase(response.optString("status"))) {
            JSONArray messages = response.optJSONArray("gift_meal_messages");
            if (messages != null && messages.length() > 0) {
                JSONObject msgObj;
                String message = null;
                for (int i = 0, size = messages.length(); i < size; i++) {
                    msgObj = messages.optJSONObject(i);
                    if (msgObj != null && msgObj.optBoolean("default_message")) {
                        message = msgObj.optString("message");
                        break;
                    }
                }

                // message is still null here when no entry was flagged default, and then nothing
                // is sent.
                Logger.debug(tag, "gift a meal message from API: " + message);

                String res = message;
                if (AppUtils2.isValidText(res))
                    sendGiftMessage(res, orderId, receiverName, false);

            }
        }
    }

    /**
     * Shows the rating dialog only when the response status is success,
     * data_after_order_confirmation holds a non-null review_app, and that model's reviewApp is
     * true. Request errors are ignored, and parsing exceptions are logged.
     */
    private void checkAppRating() {

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (view.isAdded() && response.optString("status").equalsIgnoreCase("success")) {
                        JSONObject data = response.optJSONObject("data_after_order_confirmation");
                        // isNull is true for a missing key as well as for JSON null, so both cases
                        // skip the dialog.
                        if (data != null && !data.isNull("review_app")) {
                            AppRateModel appRateModel = new AppRateModel(data.optJSONObject("review_app"));
                            if (appRateModel.reviewApp) {
                                DialogFragment fragment = new AppRateDialog();
                                Bundle args = new Bundle();
                                args.putParcelable("data", appRateModel);
                                fragment.setArguments(args);
                                if (view.isAdded()) {
                                    fragment.show(view.getFragmentManager(), "rate_app");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // do nothing
            }
        };

        apiClient.sendRequest(0, ApiKeys.baseUrl() + "api/v1/settings/data_after_order_confirmation.json",
                AppUtils2.addCommonParams(view.getHostActivity(), null, "v1/settings/data_after_order_confirmation.json"), null,
                successListener, errorListener, this);

    }

    private void logError(Throwable e) {
        Logger.error(tag, String.valueOf(e), e);
    }

    @Override
    public void detach() {
        // Cancels every request queued with this presenter as its tag; the fragment calls this
        // from onDestroyView.
        apiClient.cancelAll(this);
    }

    @Override
    public void onBannerClicked(StaticImage banner) {
        // Returns the banner's target to the host activity as its result and finishes it. "data"
        // is always "3". A non-empty actionName gives type "app" with that id; otherwise type is
        // "webview" with the banner's title and link.
        Intent intent = new Intent();
        intent.putExtra("data", "3");
            if (AppUtils2.isValidText(banner.actionName)) {
            intent.putExtra("type", "app");
            intent.putExtra("id", banner.actionName);
        } else {
            intent.putExtra("type", "webview");
            intent.putExtra("HeaderTitle", banner.title);
            intent.putExtra("url", banner.link);
        }
        view.getHostActivity().setResult(Activity.RESULT_OK, intent);
        view.getHostActivity().finish();
    }
}
