/*
 * Lets the user pick a payment method for a brownie point offer and pay for it, returning the
 * server's result to the calling activity. Payment options are fetched on start and shown in the
 * RecyclerView. A click posts the offer and method to the server. A "draft" reply starts the
 * matching gateway flow, a PaymentWebView for startMobikwik and startPayU or the SDK for
 * launchPaytm. A successful gateway result goes to confirmOrder, which finishes with RESULT_OK.
 * The order fields orderId, netAmount, addedOn, paymentId and browniePoints are shared between
 * these callbacks, so each step depends on the earlier step having set them.
 */
package com.ralrono.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralrono.BaseActivity;
import com.ralrono.RalronoApp;
import com.ralrono.PaymentWebView;
import com.ralrono.R;
import com.ralrono.adapter.PaymentOptionAdapter;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.ralrono.utils.PaymentConfig;
import com.paytm.pgsdk.e;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit goes through setResult with an Intent whose "data" extra is either a server response
 * as a JSON string or an empty string on cancel.
 */
public class HolaMoneyPayment extends BaseActivity {

    /**
     * Class name used as the tag for every Logger call in this activity.
     */
    private final String logTag = getClass().getName();
    private RecyclerView recyclerView;
    /**
     * The offer "id" read from the launching Intent's JSON extra; it is sent with every submit,
     * including retries.
     */
    private int browniePointOfferId;
    /**
     * Id of the last payment option clicked; showSubmitRetryDialog reads it back, so a retry
     * resubmits the same method.
     */
    private int paymentMethodId;
    /**
     * orderId comes from a "draft" submit response and is used as the gateway transaction id and
     * in the confirm URL. paymentId starts empty and stays empty except on the startPayU path.
     */
    private String orderId, netAmount, addedOn, paymentId = "";
    /**
     * Filled first from the Intent extra and then from the submit response; confirmOrder sends it
     * as the gateway "amount" and adds it to the final result.
     */
    private String browniePoints;
    private PaymentOptionAdapter adapter;
    /**
     * Last payment_methods array from the server, kept so onSaveInstanceState can store it as a
     * string.
     */
    private JSONArray paymentOptions;
    /**
     * Created once by showProgress and reused for every request in this activity.
     */
    private Dialog progressDialog;

    // Retained/passed by system
    private int pendingRequestCode = -1;
    /**
     * Gateway results are held here by onActivityResult and handled in onPostResume;
     * hasPendingResult makes sure each result is handled only once.
     */
    private int pendingResultCode = Activity.RESULT_CANCELED;
    private Intent pendingData = null;
    private boolean hasPendingResult = false;
    @Inject
    protected ApiClient apiClient;
    @Inject
    protected AppPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before any network call, because hideMessage and later steps use
        // apiClient and session.
        setContentView(R.layout.fragment_payment);
        // Dependency injection
        RalronoApp.getInstance().getAppComponent().injectMembers(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The caller is expected to pass the offer as a JSON string under "data", with "id",
        // "brownie_points" and "price".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString("data"));
                browniePointOfferId = jsonObject.optInt("id");
                browniePoints = jsonObject.optString("brownie_points");
                netAmount = jsonObject.optString("price");
            } catch (JSONException e) {
                // If the extra is not valid JSON the method returns early, so no options are
                // fetched and the action bar title is not set.
                return;
            }
        }
        // A fresh start always fetches payment options. A recreated activity restores its order
        // state from the Bundle below.
        if (savedInstanceState == null) {
            hideMessage();
        } else {
            if (paymentOptions != null) {
                try {
                    adapter = new PaymentOptionAdapter(HolaMoneyPayment.this, paymentOptions, onPaymentMethodClick);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    hideMessage();
                }
            } else {
                hideMessage();
            }
            // These keys must match the ones written in onSaveInstanceState. A restored netAmount
            // replaces the "price" read from the Intent above.
            orderId = savedInstanceState.getString("orderId");
            netAmount = savedInstanceState.getString("net_amount");
            addedOn = savedInstanceState.getString("addedon");
            paymentId = savedInstanceState.getString("mPaymentId");
        // "paymentOption" is written only when the array was non-empty. When the key is missing,
        // or any other parse failure occurs, the catch leaves an empty array.
        try {
            paymentOptions = new JSONArray(savedInstanceState.getString("paymentOption"));
        }catch (Exception e)
        {
            paymentOptions = new JSONArray();
        }
        }
        setupActionBar(getString(R.string.payment_method));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null list is not saved, so on restore it comes back as an empty array.
        if (paymentOptions != null && paymentOptions.length() > 0) {
            outState.putString("paymentOption", paymentOptions.toString());
        }
        outState.putString("orderId", orderId);
        outState.putString("net_amount", netAmount);
        outState.putString("addedon", addedOn);
        outState.putString("mPaymentId", paymentId);
    }

    /**
     * <p><strong>Render Payment Options</strong></p>
     * Method to render payment options for user.
     */
    private void hideMessage() {
        // When no network is available nothing is requested and no message is shown, so the list
        // stays empty.
        if (AppUtils2.isNetworkAvailable(this)) {
            showProgress();
            // Common session parameters are added first, then the fixed flags below; "version" and
            // the other values are sent as strings because the map holds only strings.
            HashMap<String, String> afterAddLoginParams = AppUtils2.addCommonParamsFromPrefs(session, null, "orders/get_payment_methods.json");
            afterAddLoginParams.put("cart_value", "100");
            afterAddLoginParams.put("max_order_value_limit_check", "true");
            afterAddLoginParams.put("hola_money", "true");
            afterAddLoginParams.put("version", "2");

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {
                    try {
                        hideProgress();
                        // Status is compared without case. Any other status shows the server's own
                        // "message" in an error dialog and leaves the list unchanged.
                        if (response.optString("status").equalsIgnoreCase("Success")) {
                            // The adapter gets onPaymentMethodClick, so each row click goes to
                            // submitMethod. The array is kept in the field so it can be saved on
                            // rotation.
                            paymentOptions = response.optJSONArray("payment_methods");
                            adapter = new PaymentOptionAdapter(HolaMoneyPayment.this, paymentOptions, onPaymentMethodClick);
                            recyclerView.setAdapter(adapter);
                        } else {
                            AppUtils2.showErrorDialog(response.optString("message"), HolaMoneyPayment.this);
                        }
                    } catch (Exception exception) {
                        // String.valueOf guards against a null exception message before logging.
                        Logger.logException(logTag,  String.valueOf(exception.getMessage()), exception);
                        AppUtils2.showErrorDialog(getString(R.string.common_error_msg), HolaMoneyPayment.this);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        hideProgress();
                        // Connection and timeout failures get the internet message; every other
                        // Volley error gets the generic one.
                        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                            AppUtils2.showErrorDialog(getString(R.string.internet_error_msg), HolaMoneyPayment.this);
                        } else {
                            AppUtils2.showErrorDialog(getString(R.string.common_error_msg), HolaMoneyPayment.this);
                        }
                    } catch (Exception exception) {
                        Logger.logException(logTag,  String.valueOf(exception.getMessage()), exception);
                    }
                }
            };

            // The activity is passed as the last argument, and onStop hands that same activity to
            // apiClient.cancelRequests.
            apiClient.makeRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/get_payment_methods.json",
                    afterAddLoginParams, null, responseListener, errorListener, HolaMoneyPayment.this);
        }
    }

    /**
     * <p>
     * <strong>Payment Option Click Event</strong>
     * </p>
     * Click Listener for click event on payment options.
     */
    View.OnClickListener onPaymentMethodClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter must set each row's option JSONObject as the view tag. A missing tag
            // makes jsonObject null, and optInt then throws inside this click handler.
            JSONObject jsonObject = (JSONObject) v.getTag();
            paymentMethodId = jsonObject.optInt("id");
            // The chosen id is stored in the field before submitting, so the retry dialog can call
            // submitMethod again with the same pair.
            submitMethod(browniePointOfferId, paymentMethodId);
        }
    };

    /**
     * <p>
     * <strong>Send Payment Options to server</strong>
     * </p>
     * Method to submit payment option and brownie point offer to server for getting parameters based on payment method.
     */
    protected void submitMethod(int browniePointOfferId, final int paymentOptionId) {
        // The progress dialog shown here is hidden by whichever listener below handles the reply.
        showProgress();
        JSONObject jsonObject;
        try {
            // If building the body fails, the fallback below uses context-based common params, and
            // the body is sent without brownie_point_offer_id and payment_method_id.
            jsonObject = AppUtils2.addCommonJsonParamsFromPrefs(session, null, "hola_money.json");
            jsonObject.put("brownie_point_offer_id", browniePointOfferId);
            jsonObject.put("payment_method_id", paymentOptionId);
        } catch (Exception e) {
            jsonObject = AppUtils2.addCommonJsonParams(HolaMoneyPayment.this, null, "hola_money.json");
            Logger.logException(logTag,  String.valueOf(e), e);
        }

        Response.Listener<JSONObject> responseListener;
        // All submit failures, whatever the method, show the retry dialog, which resubmits using
        // the field values.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideProgress();
                    showSubmitRetryDialog();
                } catch (Exception exception) {
                    Logger.logException(logTag,  String.valueOf(exception), exception);
                }
            }
        };

        // The listener is chosen by payment method id: 7 goes to startMobikwik, 4 to startPayU and
        // 1 to requestPaytmParameters. Any other id only hides the progress dialog.
        switch (paymentOptionId) {
            // Mobikwik
            case 7:
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            hideProgress();
                            // Only a "draft" status starts a payment. Any other status is passed
                            // back to the caller unchanged as RESULT_OK and the activity finishes.
                            if (response.getString("status").equalsIgnoreCase("draft")) {
                                orderId = response.optString("id");
                                netAmount = response.optString("net_amount");
                                // If "brownie_point_offer" is missing, optJSONObject returns null,
                                // the chained call throws, and the catch shows the retry dialog
                                // instead of starting payment.
                                browniePoints = response.optJSONObject("brownie_point_offer").optString("brownie_points");
                                startMobikwik(netAmount);
                            } else {
                                // The whole response is returned as a string so the caller can
                                // read the status itself.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("data", String.valueOf(response));
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        } catch (Exception e) {
                            showSubmitRetryDialog();
                            Logger.logException(logTag,  String.valueOf(e), e);
                        }
                    }

                };
                break;
            // PayU Money
            case 4:
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            hideProgress();
                            // Same draft handling as case 7, but the gateway started is startPayU,
                            // whose result comes back with request code 204.
                            if (response.getString("status").equalsIgnoreCase("draft")) {
                                orderId = response.optString("id");
                                netAmount = response.optString("net_amount");
                                browniePoints = response.optJSONObject("brownie_point_offer").optString("brownie_points");
                                startPayU(netAmount);
                            } else {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("data", String.valueOf(response));
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        } catch (Exception e) {
                            showSubmitRetryDialog();
                            Logger.logException(logTag,  String.valueOf(e), e);
                        }
                    }
                };
                break;
            // Paytm
            case 1:
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            hideProgress();
                            if (response.getString("status").equalsIgnoreCase("draft")) {
                                orderId = response.optString("id");
                                netAmount = response.optString("net_amount");
                                // getString throws if "current_time_stamp" is absent, which leads
                                // to the retry dialog. addedOn is set only on this path, and
                                // confirmOrder later sends it as "addedon".
                                addedOn = response.getString("current_time_stamp");
                                requestPaytmParameters(netAmount);
                            } else {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("data", String.valueOf(response));
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        } catch (Exception e) {
                            showSubmitRetryDialog();
                            Logger.logException(logTag,  String.valueOf(e), e);
                        }
                    }
                };
                break;
            // Unknown method ids are still posted to the server, but the reply is not read and the
            // activity stays open.
            default:
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            hideProgress();
                        } catch (Exception e) {
                            Logger.logException(logTag,  String.valueOf(e), e);
                        }
                    }
                };
                break;
        }
        // The same endpoint and body are used for every method; only the success listener differs.
        apiClient.makeRequest(1, com.ralrono.utils.ApiKeys.baseUrl() + "api/hola_money.json",
                null, jsonObject, responseListener, errorListener, HolaMoneyPayment.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only stored here; handling waits for onPostResume, so confirmOrder's
        // dialogs and requests run once the activity has fully resumed.
        pendingRequestCode = requestCode;
        pendingResultCode = resultCode;
        pendingData = data;
        hasPendingResult = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared before handling, so a later resume does not replay the same result.
        if (hasPendingResult) {
            hasPendingResult = false;
            handlePaymentResult(pendingRequestCode, pendingResultCode, pendingData);
        }
    }

    /**
     * <p>
     * <strong>Check Payment Success Response</strong>
     * </p>
     */
    private void handlePaymentResult(int requestCode, int resultCode, Intent data) {
        // A missing Intent or Bundle leaves strData null. new JSONObject(null) then throws, which
        // each case catches.
        Bundle bundle = null;
        String strData = null;
        JSONObject jsonObject;
        if (data != null)
            bundle = data.getExtras();
        if (bundle != null)
            strData = bundle.getString("data");
        // Results other than RESULT_OK, such as a user closing the web view, are ignored and the
        // option list stays available.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Mobikwik
                case 201:
                    // Request code 201 comes from startMobikwik. Success confirms with an empty
                    // paymentId, so confirmOrder sends no payment_gateway_response.
                    try {
                        jsonObject = new JSONObject(strData);
                        if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                            paymentId = "";
                            confirmOrder(paymentId);
                        } else {
                            paymentId = "";
                        }
                    } catch (Exception e) {
                        paymentId = "";
                    }
                    break;
                // PayU Money
                case 204:
                    try {
                        // Request code 204 comes from startPayU; only this path gives confirmOrder
                        // a non-empty paymentId.
                        jsonObject = new JSONObject(strData);
                        if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                            // getString throws if "paymentId" is missing even on success, and the
                            // catch returns without confirming.
                            paymentId = jsonObject.getString("paymentId");
                            confirmOrder(paymentId);
                        } else {
                            // On a non-success status the id is kept for reference, but no
                            // confirmation is sent.
                            paymentId = jsonObject.optString("paymentId");
                        }
                    } catch (JSONException e) {
                        return;
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * <p>
     * <strong>Generate Hash for PayU Money</strong>
     * </p>
     */
    private void startPayU(String netAmount) {
        // These fields are sent to PaymentWebView, which receives them as the "data" extra,
        // together with the gateway URL.
        HashMap<String, String> map = new HashMap<String, String>();
        // The digest covers, joined by "|", the API key, orderId, the amount, the product info,
        // the session's UserName and email, a run of empty fields and the salt. Those values must
        // stay identical to the ones put in the map below, or the hash no longer matches the
        // fields sent.
        String hash = AppUtils2.sha512Hex(PaymentConfig.getApiKey() + "|" + orderId + "|" + netAmount + "|" +
                "Nice Food" + "|" + session.getString("UserName") + "|" + session.getString("email")
                + "|||||||||||" + PaymentConfig.getSaltKey());
        // orderId is the draft id set by the submit listener, so this must only run after a
        // "draft" response.
        map.put("txnid", orderId);
        map.put("key", PaymentConfig.getApiKey());
        map.put("amount", netAmount);
        map.put("productinfo", "Nice Food");
        map.put("firstname", session.getString("UserName"));
        map.put("email", session.getString("email"));
        map.put("phone", session.getString("mobile_number"));
        map.put("surl", "https://www.payumoney.com/mobileapp/payumoney/success.php");
        map.put("furl", "https://www.payumoney.com/mobileapp/payumoney/failure.php");
        map.put("hash", hash);
        map.put("service_provider", "payu_paisa");
        Intent i = new Intent(HolaMoneyPayment.this, PaymentWebView.class);
        i.putExtra("url", PaymentConfig.getPaymentUrl());
        i.putExtra("data", map);
        // The result comes back through onActivityResult with code 204 and is handled in
        // handlePaymentResult.
        startActivityForResult(i, 204);
    }

    /**
     * <p><strong>Request Paytm Parameters from server</strong></p>
     * Method to request for parameters required for initializing payment through Paytm wallet from server.
     */
    private void requestPaytmParameters(String netAmount) {
        showProgress();
        // promoId is the literal text "promo_id", and launchPaytm builds the same callback URL
        // again.
        String promoId = "promo_id", callbackUrl = com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/verify_checksum";
        HashMap<String, String> afterAddLoginParams = AppUtils2.addCommonParamsFromPrefs(session, null, "orders/paytm_additional_parameters.json");
        afterAddLoginParams.put("TXN_AMOUNT", netAmount);
        // The order id gets an "HM_" prefix, as in startMobikwik; for orderId 42 the server
        // receives "HM_42".
        afterAddLoginParams.put("ORDER_ID", "HM_"+orderId);
        afterAddLoginParams.put("promo_id", promoId);
        afterAddLoginParams.put("CALLBACK_URL", callbackUrl);
        // The customer id is "CUST" followed by the session's UserId, for example "CUST17" for
        // UserId 17.
        afterAddLoginParams.put("CUST_ID","CUST" +session.getString("UserId"));

        Response.Listener<JSONObject> paytmListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    hideProgress();
                    if (response.optString("status").equalsIgnoreCase("Success")) {
                        // A null or missing additional_parameters object counts as a failed fetch
                        // and offers a resubmit rather than launching.
                        if (!response.isNull("additional_parameters")) {
                            launchPaytm(response.getJSONObject("additional_parameters"));
                        } else {
                            showSubmitRetryDialog();
                        }
                    } else {
                        // The false flag is passed to showErrorDialogWithFinish here, while
                        // confirmOrder's failure passes true.
                        AppUtils2.showErrorDialogWithFinish(response.optString("message"), HolaMoneyPayment.this, false);
                    }
                } catch (Exception exception) {
                    showSubmitRetryDialog();
                    Logger.logException(logTag,  String.valueOf(exception), exception);
                }
            }
        };

        Response.ErrorListener paytmErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideProgress();
                    showSubmitRetryDialog();
                } catch (Exception exception) {
                    Logger.logException(logTag,  String.valueOf(exception), exception);
                }
            }
        };

        // The request is sent as query parameters, not a JSON body.
        apiClient.makeRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/paytm_additional_parameters.json", afterAddLoginParams, null, paytmListener, paytmErrorListener, HolaMoneyPayment.this);
    }

    /**
     * <p><strong>Launch Paytm Wallet</strong></p>
     * Method to Launch Paytm wallet for making payment.
     */
    private void launchPaytm(JSONObject jsonObject) {
        // Both values come from the session and are placed in the checksum URL's query string
        // together with orderId.
        String authToken = session.getString("authentication_token"), mobileNumber = session.getString("mobile_number");
        String callBackUrl = com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/verify_checksum", promoId = "promo_id";
        String buildChecksumsUrl = com.ralrono.utils.ApiKeys.baseUrl() + "api/" +
                "orders/build_paytm_checksum.json?parent_order_id=" + orderId + "&promo_id=" + promoId +
                "&auth_token=" + authToken + "&mobile_number=" + mobileNumber;

        // Service Initialized.
        e paytmService = e.b();
        com.paytm.pgsdk.d paytmOrder = null;
        Map<String, String> paramMap = new HashMap<>();

        // Every key from the server's additional_parameters is copied into a String map. optString
        // turns numbers and booleans into their text form, so {"TXN_AMOUNT":250} becomes "250".
        Iterator<?> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = jsonObject.optString(key);
            paramMap.put(key, value);
        }

        // The parameter map is the only order data handed to com.paytm.pgsdk.d; orderId reaches
        // the SDK only through the checksum URL.
        paytmOrder = new com.paytm.pgsdk.d(paramMap);

        paytmService.a(paytmOrder,
                new com.paytm.pgsdk.c(buildChecksumsUrl,callBackUrl),
                null);

        // Only the override that takes a Bundle confirms the order, always with an empty
        // paymentId. The others show a toast, show an error dialog, log, or do nothing, so those
        // paths leave the order unconfirmed.
        paytmService.a(this, false, true,
                new com.paytm.pgsdk.f() {
                    @Override
                    public void a(String s) {
                        Toast.makeText(HolaMoneyPayment.this, s, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void a(Bundle inResponse) {
                        // The field is reset, so a retry from showConfirmRetryDialog also sends an
                        // empty id.
                        paymentId = "";
                        confirmOrder(paymentId);
                    }

                    @Override
                    public void a(String inErrorMessage, Bundle inResponse) {
                        // inResponse is used without a null check before toString.
                        Logger.logError(logTag,inResponse.toString());
                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(String inErrorMessage) {
                        // The false flag matches the flag passed by requestPaytmParameters for a
                        // server failure.
                        AppUtils2.showErrorDialogWithFinish(inErrorMessage, HolaMoneyPayment.this, false);
                        Logger.logError(logTag,inErrorMessage);
                    }

                    @Override
                    public void a(int inErrorCode, String inErrorMessage, String inResponse) {
                        Logger.logError(logTag,inErrorMessage);
                    }

                    @Override
                    public void b() {

                    }
                });

    }

    /**
     * <p>
     * <strong>Server to Confirm Order</strong>
     * </p>
     * Method to send paymentId to server for confirming order.
     */
    private void confirmOrder(String paymentId) {
        // The list is hidden while confirming so no second method can be picked. Cancelling the
        // confirm retry dialog makes it visible again.
        recyclerView.setVisibility(View.GONE);
        showProgress();
        JSONObject confirmOrderJsonObject;
        try {
            // The path template is passed to the common-params helper with "{id}" still in it;
            // only the request URL below has it replaced.
            confirmOrderJsonObject = AppUtils2.addCommonJsonParamsFromPrefs(session, null, "hola_money/{id}.json");
            confirmOrderJsonObject.put("status", "confirmed");
            // The gateway response block is sent only for a non-empty id, which in this class
            // means the startPayU path.
            if (AppUtils2.isValidText(paymentId)) {
                JSONObject paymentGatewayResponse = new JSONObject();
                paymentGatewayResponse.put("payuMoneyId", paymentId);
                paymentGatewayResponse.put("mode", "");
                paymentGatewayResponse.put("status", "success");
                paymentGatewayResponse.put("unmappedstatus", "");
                paymentGatewayResponse.put("key", PaymentConfig.getApiKey());
                paymentGatewayResponse.put("txnid", orderId);
                // The amount reported is browniePoints, not netAmount.
                paymentGatewayResponse.put("amount", browniePoints);
                // addedOn is set only on the requestPaytmParameters path. org.json's put drops the
                // key when the value is null, so after startPayU "addedon" is usually left out.
                paymentGatewayResponse.put("addedon", addedOn);
                paymentGatewayResponse.put("productinfo", "holaMoney");
                confirmOrderJsonObject.put("payment_gateway_response", String.valueOf(paymentGatewayResponse));
            }
        } catch (Exception e) {
            Logger.logException(logTag,  String.valueOf(e), e);
            // The fallback body lacks "status": "confirmed" and any gateway response.
            confirmOrderJsonObject = AppUtils2.addCommonJsonParamsFromPrefs(session, null, "hola_money/{id}.json");
        }
        Response.Listener<JSONObject> confirmListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    hideProgress();
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        Intent returnIntent = new Intent();
                        // The brownie point count is added to the server reply before it is
                        // returned, so the caller gets it even if the server omits it.
                        response.put("brownie_points",browniePoints);
                        returnIntent.putExtra("data", String.valueOf(response));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        // A server-side rejection ends with an error dialog given the true flag,
                        // not a retry.
                        AppUtils2.showErrorDialogWithFinish(response.optString("message"), HolaMoneyPayment.this, true);
                    }
                } catch (Exception e) {
                    showConfirmRetryDialog();
                    Logger.logException(logTag,  String.valueOf(e), e);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideProgress();
                    showConfirmRetryDialog();
                } catch (Exception exception) {
                    Logger.logException(logTag,  String.valueOf(exception), exception);
                }
            }
        };

        String url = com.ralrono.utils.ApiKeys.baseUrl() + "api/hola_money/{id}.json";
        // orderId must be set by then; the request fails if orderId is null, because replace does
        // not accept a null replacement.
        url = url.replace("{id}", orderId);
        apiClient.makeRequest(2, url, null, confirmOrderJsonObject, confirmListener, errorListener, HolaMoneyPayment.this);

    }

    /**
     * <p>
     * <strong>Dialog to Retry Submitting Order Again</strong>
     * </p>
     * Method to show dialog when there is error in submitting the order
     * or in fetching paytm parameters from server for making payment.
     */
    private void showSubmitRetryDialog() {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Uses the stored offer and method ids, so it resubmits exactly the last click;
                // the submit fallback path is the same as in the original attempt.
                submitMethod(browniePointOfferId, paymentMethodId);
            }

        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            // Cancel does nothing, so the user can pick another option from the list.
            public void onClick(DialogInterface dialog, int which) {
            }

        };
        AppUtils2.showCustomDialog(HolaMoneyPayment.this, null, getString(R.string.MSG_ERROR_RESPONSE), okListener, cancelListener, getString(R.string.button_retry), getString(R.string.button_cancel));
    }

    /**
     * <p>
     * <strong>Dialog to Retry Confirming Payment again</strong>
     * </p>
     * Method to show dialog of there is network error while sending payment
     * details to server for confirming payment.
     */
    private void showConfirmRetryDialog() {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reuses the paymentId field, so a retry sends the same gateway id as the first
                // attempt.
                confirmOrder(paymentId);
            }

        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Undoes the GONE set by confirmOrder so the user can start over with another
                // method.
                recyclerView.setVisibility(View.VISIBLE);
            }

        };
        AppUtils2.showCustomDialog(HolaMoneyPayment.this, null, getString(R.string.MSG_ERROR_RESPONSE), okListener, cancelListener, getString(R.string.button_retry), getString(R.string.button_cancel));
    }

    /**
     * <p>
     * <strong>Payment through Mobikwik wallet</strong>
     * </p>
     * Generate checksum and parameters required for Mobikwik payment
     * and start Activity for sending them.
     */
    private void startMobikwik(String amount) {
        String checkSumData;
        // Each field is wrapped in single quotes and the quoted fields are joined with no
        // separator: mobile, email, amount, "HM_" order id, callback URL and merchant code. With
        // amount 250 and orderId 42 the middle reads ''250''HM_42''. The values must equal the map
        // entries below.
        checkSumData = "'" + session.getString("mobile_number") + "''" + session.getString("email") + "''" + amount +
                "''" + "HM_"+orderId + "''" + com.ralrono.utils.ApiKeys.baseUrl() + "hola_money/mobikwik_callback''" + PaymentConfig.getMerchantCode() + "'";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("email", session.getString("email"));
        map.put("amount", amount);
        map.put("cell", session.getString("mobile_number"));
        // Uses the same "HM_" prefix as requestPaytmParameters, and must match the value inside
        // checkSumData.
        map.put("orderid", "HM_"+orderId);
        map.put("mid", PaymentConfig.getMerchantCode());
        map.put("redirecturl", com.ralrono.utils.ApiKeys.baseUrl() + "hola_money/mobikwik_callback");
        // The checksum is an HMAC-SHA256 of checkSumData keyed with PaymentConfig's secret key,
        // written as hex.
        map.put("checksum", AppUtils2.hmacSha256Hex(checkSumData, PaymentConfig.getSecretKey()));
        map.put("merchantname", PaymentConfig.getProductName());
        map.put("showmobile", "true");
        Intent i = new Intent(HolaMoneyPayment.this, PaymentWebView.class);
        i.putExtra("url", PaymentConfig.getWalletUrl());
        i.putExtra("data", map);
        // The result comes back with code 201 and is handled in handlePaymentResult.
        startActivityForResult(i, 201);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelPayment();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    /**
     * <p>
     * <strong>Button Click Event</strong>
     * </p>
     * Back button click event.
     */
    private void cancelPayment() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("data","");
        // The empty "data" extra lets the caller read the result without a null check, and the
        // RESULT_CANCELED code marks the cancel.
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * onStop of HolaMoneyPayment.
     * To Cancel the current request(activity) to Server.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
        // Cancels requests that were made with this activity as the last makeRequest argument, so
        // the retry and confirm steps are not picked up after stop.
        apiClient.cancelRequests(this);
    }

    /**
     * <p>
     * <strong>Button Click Event</strong>
     * </p>
     * Back button click event.
     */
    @Override
    public void onBackPressed() {
        cancelPayment();
    }

    /**
     * Show progress.
     */
    private void showProgress() {
        if (!isFinishing()) {
            // One dialog is built lazily and reused. It is made non-cancelable so the user cannot
            // dismiss it while a request is still running.
            if (progressDialog == null) {
                progressDialog = AppUtils2.showProgressDialog(HolaMoneyPayment.this);
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Hide progress.
     */
    private void hideProgress() {
        // When the activity is finishing, dismissal is skipped and the dialog goes away with the
        // window.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
