/*
 * Runs a checkout payment screen. It loads the payment methods for the cart, lets the user pick
 * one, creates the order on the server, then either confirms it directly or hands off to a payment
 * flow: a PaymentWebView activity for request codes 204 and 201, or an SDK flow. When a flow ends
 * in anything other than a plain success, fetchGatewayResponse asks the server for the stored
 * gateway status and then confirms, offers cash on delivery, or offers a retry. orderResponse is
 * set by a successful createOrder and read by every later step, so no result handling or
 * confirmation may run before an order exists. Every subscription registers its disposable through
 * addDisposable, which onDestroyView releases.
 */
package com.ralrono.payment.presenter;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.widget.Toast.LENGTH_LONG;
import static android.widget.Toast.LENGTH_SHORT;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrono.RalronoApp;
import com.ralrono.PaymentWebView;
import com.ralrono.R;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.payment.adapter.CodAdapter;
import com.ralrono.payment.adapter.SimplAdapter;
import com.ralrono.payment.contract.PaymentContract;
import com.ralrono.payment.model.AdditionalParametersResponse;
import com.ralrono.payment.model.CodExactChangeOption;
import com.ralrono.payment.model.CodExactChangeOptions;
import com.ralrono.payment.model.CreateOrderApiResponse;
import com.ralrono.payment.model.PaymentGatewayResponseWrapper;
import com.ralrono.payment.model.PaymentMethod;
import com.ralrono.payment.model.PaymentMethodsResponse;
import com.ralrono.payment.model.PaytmParameter;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.ralrono.utils.PaymentConfig;
import com.paytm.pgsdk.e;
import com.lansaro.android.sdk.Simpl;
import com.lansaro.android.sdk.SimplAuthorizeTransactionListener;
import com.lansaro.android.sdk.SimplTransactionAuthorization;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both adapters. onSimplSelected receives a tap on any payment method
 * row, because SimplAdapter is built over paymentMethods, and onOptionSelected receives a tap on a
 * cash-on-delivery exact-change option.
 */
public class PaymentPresenter extends BasePresenter<PaymentContract.PaymentView> implements CodAdapter.OnCodSelectListener, SimplAdapter.OnSimplSelectListener {

    /**
     * Holds the session values for user id, name, email, mobile number and auth token. Each
     * request also passes it to AppUtils2 to build locality parameters.
     */
    protected ApiService apiService;
    protected AppPreferences session;
    /**
     * Read through CartDatabase for the first meal type and the combo flag, and passed into every
     * locality parameter helper.
     */
    protected RalroNoDbHelper cart;
    /**
     * Raw cart JSON text from the "data" argument. It is parsed into cartJson and also sent
     * verbatim as productinfo, both in the hashed fields and in confirmOrder.
     */
    private String orderData = "";
    private String couponCode = "";
    /**
     * Set only from the request 204 result. fetchGatewayResponse passes it to confirmOrder when
     * the stored gateway response reports success.
     */
    private String paymentId = "";
    private JsonObject cartJson = null;
    /**
     * Sent with the payment-method and COD-option requests and passed to view.selectOption when an
     * option is chosen.
     */
    private int cartValue = 0;
    /**
     * Only its size matters to the server: a value of 1 or less is sent as 0 and 2 or more is sent
     * as 1.
     */
    private int multiMealCount = 0;
    private SimplAdapter paymentAdapter;
    private CodAdapter codAdapter;
    private boolean useWallet = false;
    private boolean noCutlery = false;
    private boolean giftedMeal = false;
    /**
     * Copied from the payment methods response. When true, picking cash on delivery loads
     * exact-change options instead of asking for confirmation.
     */
    private boolean codExactChange = false;
    /**
     * Toggled by onCodChecked and onCodUnchecked. It is one of the four conditions that must all
     * hold before cashback points are sent or reported.
     */
    private boolean codChecked = false;
    /**
     * Handed to SimplAdapter in init. It is only refilled in place with clear and addAll, followed
     * by notifyDataSetChanged.
     */
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Handed to CodAdapter in init and refilled in place in the same way when options load.
     */
    private ArrayList<CodExactChangeOption> codOptions = new ArrayList<>();
    /**
     * Non-null only while an exact-change option is toggled on. It is cleared by onCodUnchecked,
     * by goBack, and by toggling the option off.
     */
    private CodExactChangeOption selectedCodOption = null;
    /**
     * Set only in onSimplSelected. confirmOrder reads its title for tracking, and the
     * extra-parameters error path retries with it.
     */
    private PaymentMethod selectedPaymentMethod = null;
    /**
     * Stays null until the first successful createOrder. After that, payment results, gateway
     * lookups and confirmation all dereference it.
     */
    private CreateOrderApiResponse orderResponse = null;

    protected PaymentPresenter(PaymentContract.PaymentView view) {
        super(view);
    }

    /**
     * Must run first. It reads the order arguments, builds both adapters over the still-empty
     * lists, and only then starts loading methods, because the load handler notifies
     * paymentAdapter.
     */
    public void init(Bundle savedInstanceState, Bundle args) {
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_payment);
        RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_payment);
        // With no arguments, every field keeps its initializer: empty strings, zero counts, false
        // flags and a null cartJson.
        if (args != null) {
            orderData = args.getString("data");
            // Parsed once here and reused as the "carts" body of every createOrder call. Text that
            // is not a JSON object makes Gson throw at this point.
            cartJson = new JsonParser().parse(orderData).getAsJsonObject();
            couponCode = args.getString("Coupon");
            cartValue = args.getInt("cart_value");
            useWallet = args.getBoolean("Wallet");
            noCutlery = args.getBoolean("cultery_req", false);
            multiMealCount = args.getInt("multiMealCount");
            giftedMeal = args.getBoolean("isGiftAMeal");
        }

        view.showMessage(R.string.payment_method);
        paymentAdapter = new SimplAdapter(paymentMethods, LayoutInflater.from(view.getHostActivity()), this, session);
        view.setAdapter(paymentAdapter);

        codAdapter = new CodAdapter(codOptions, this);

        view.swapAdapter(codAdapter);
        // Runs last so that its response handler finds paymentAdapter already set.
        loadPaymentMethods();
    }

    public void hideProgress() {
        view.hideProgress();
    }

    /**
     * Releases every subscription that the network calls below registered through addDisposable.
     */
    public void onDestroyView() {
        super.dispose();
    }

    /**
     * Creates a fresh order with the current method and coupon. Now that codChecked is true,
     * createOrder also sends the selected option's cashback points if an option is set. This
     * requires selectedPaymentMethod to have been chosen earlier.
     */
    public void onCodChecked() {
        codChecked = true;
        createOrder(selectedPaymentMethod, true);
    }

    /**
     * The option is cleared before the order is created, so createOrder leaves out the cashback
     * points field.
     */
    public void onCodUnchecked() {
        codChecked = false;
        selectedCodOption = null;
        createOrder(selectedPaymentMethod, true);
    }

    /**
     * Handles results only for request codes 204 and 201, which payWithPayU and payWithMobikwik
     * start, and ignores any other code. The "data" extra is read as a string, and every branch
     * relies on orderResponse from an earlier createOrder.
     */
    public void handlePaymentResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }

        String responseData = null;
        if (bundle != null) {
            responseData = bundle.getString("data");
        }

        //PayU Callback
        if (requestCode == 204) {
            // With RESULT_OK, the data must be JSON whose "status" equals "Success" ignoring case
            // before the order is confirmed with its paymentId. Any other status, or text that
            // fails to parse, falls back to asking the server for the stored gateway result.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject object = new JSONObject(responseData);
                    if (object.getString("status").equalsIgnoreCase("Success")) {
                        paymentId = object.getString("paymentId");
                        confirmOrder(paymentId, orderResponse.createOrderId, orderResponse.netAmount, "");
                    } else {
                        // optString yields an empty string when the key is absent. Whatever id
                        // arrives is kept, so a later server-side success can still pass it to
                        // confirmOrder.
                        paymentId = object.optString("paymentId");
                        fetchGatewayResponse(orderResponse, false);
                    }

                } catch (JSONException e) {
                    fetchGatewayResponse(orderResponse, false);
                }
            } else {
                // On a non-OK result the raw data string itself becomes paymentId.
                // fetchGatewayResponse forwards it to confirmOrder only if the server reports
                // isSuccess.
                paymentId = responseData;
                fetchGatewayResponse(orderResponse, false);
            }
        }

        //Mobikwik Callback
        else if (requestCode == 201) {
            // Handled like request 204, except that no payment id is captured. Confirmation
            // therefore goes out with an empty id and no gateway block in the body.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject object = new JSONObject(responseData);
                    if (object.getString("status").equalsIgnoreCase("Success")) {
                        confirmOrder("", orderResponse.createOrderId, orderResponse.netAmount, "");
                    } else {
                        fetchGatewayResponse(orderResponse, false);
                    }

                } catch (JSONException e) {
                    fetchGatewayResponse(orderResponse, false);
                }
            } else {
                fetchGatewayResponse(orderResponse, false);
            }
        }
    }

    /**
     * Always consumes the back press. goBack decides whether to reset the screen or leave it.
     */
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    /**
     * When view.isAttachedToView() is true, back press resets the COD option selection and the
     * header message and keeps the screen open. Otherwise the host activity finishes with
     * RESULT_CANCELED and an empty "data" extra.
     */
    private void goBack() {
        if (view.isAttachedToView()) {
            view.dismissKeyboard();
            selectedCodOption = null;
            view.showMessage(R.string.payment_method);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", "");
            view.getHostActivity().setResult(RESULT_CANCELED, returnIntent);
            view.getHostActivity().finish();
        }
    }

    private void loadPaymentMethods() {
        view.showProgress();

        // The multi-meal flag is collapsed here. For example, a count of 3 sends 1, while a count
        // of 1 or 0 sends 0.
        apiService.getPaymentMethods(cartValue, true, multiMealCount <= 1 ? 0 : 1, giftedMeal, CartDatabase.getFirstMealTypeId(cart), AppUtils2.addLocalityParams(session, cart, null, "api/orders/get_payment_methods.json"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PaymentMethodsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PaymentMethodsResponse methodsResponse) {
                        // When the view is no longer added, the response is dropped entirely,
                        // including hiding the progress indicator.
                        if (view.isAdded()) {
                            view.hideProgress();
                            handleResponse(methodsResponse);
                        }
                    }

                    // On success, the exact-change flag is stored for the later cash-on-delivery
                    // choice. The limit message is shown only when both showMessage is set and the
                    // text is non-empty. A null or empty method list leaves the adapter empty
                    // instead of failing.
                    private void handleResponse(PaymentMethodsResponse methodsResponse) {
                        if (methodsResponse.isSuccess()) {
                            codExactChange = methodsResponse.codExactChangeEnable;
                            if (methodsResponse.showMessage && !AppUtils2.isEmptyText(methodsResponse.maxOrderLimitMessage)) {
                                AppUtils2.showErrorDialog(methodsResponse.maxOrderLimitMessage, view.getHostActivity());
                            }
                            paymentMethods.clear();
                            if (methodsResponse.paymentMethods != null && !methodsResponse.paymentMethods.isEmpty()) {
                                paymentMethods.addAll(methodsResponse.paymentMethods);
                            }
                            paymentAdapter.notifyDataSetChanged();
                        } else {
                            showLoadError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            showLoadError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Retry reloads the methods and the other button finishes the host activity, so after a failed
     * load the screen either retries or closes.
     */
    private void showLoadError() {
        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadPaymentMethods();
            }
        };

        DialogInterface.OnClickListener finish = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                view.getHostActivity().finish();
            }
        };

        view.showDialog(retry, finish, R.string.MSG_ERROR_RESPONSE);
    }

    /**
     * Called both by the adapter and by promptCod. The selection is recorded before anything else
     * because confirmOrder and the extra-parameters error path read selectedPaymentMethod later.
     */
    @Override
    public void onSimplSelected(PaymentMethod paymentMethod) {
        selectedPaymentMethod = paymentMethod;
        selectPayment(paymentMethod, false);
    }

    /**
     * The order of the checks matters. Cash on delivery is tested first, but only when orderPlaced
     * is false, then coupons on delivery, then a present coupon the method rejects, and otherwise
     * the order is created at once. A retry passes orderPlaced as true, so a cash-on-delivery
     * retry skips the first branch and goes through the remaining checks.
     */
    private void selectPayment(final PaymentMethod paymentMethod, boolean orderPlaced) {
        if (!orderPlaced && (paymentMethod.isCashOnDelivery())) {
            // No order is created here. The user picks an exact-change option, and onCodChecked or
            // onCodUnchecked creates the order afterwards.
            if (codExactChange) {
                loadCodOptions();
            } else {
                DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createOrder(paymentMethod, true);
                    }
                };
                view.showAlert(view.getHostActivity().getString(R.string.msg_confirm_order_with_payment_option, paymentMethod.title), confirm);
            }
        } else if (paymentMethod.isCouponsOnDelivery()) {
            DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createOrder(paymentMethod, true);
                }
            };
            view.showAlert(view.getHostActivity().getString(R.string.msg_confirm_order_with_payment_option, paymentMethod.title), confirm);
        } else if (!paymentMethod.couponApplicable && !AppUtils2.isEmptyText(couponCode)) {
            DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createOrder(paymentMethod, false);
                }
            };
            view.showConfirmDialog(view.getHostActivity().getString(R.string.msg_coupon_not_applicable_on_payment_option), confirm);
        } else {
            createOrder(paymentMethod, true);
        }
    }

    private void loadCodOptions() {
        view.showProgress();

        // Options are priced against cartValue. The request's disposable is registered like every
        // other call, so onDestroyView releases it.
        apiService.getCodExactChangeOptions(cartValue, AppUtils2.addLocalityParams(session, cart, null, "api/orders/get_cod_exact_change_options.json"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CodExactChangeOptions>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CodExactChangeOptions codExactChangeOptions) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            handleCodOptions(codExactChangeOptions);
                        }
                    }

                    private void handleCodOptions(CodExactChangeOptions codExactChangeOptions) {
                        if (codExactChangeOptions.isSuccess()) {
                            // String.valueOf turns a missing title into the text "null" rather
                            // than throwing.
                            view.showToast(String.valueOf(codExactChangeOptions.title));
                            codOptions.clear();
                            codOptions.addAll(codExactChangeOptions.codExactChangeOptions);
                            // The count is sent to the view before the adapter is notified of the
                            // new items.
                            view.setCodOptionCount(codOptions.size());
                            codAdapter.notifyDataSetChanged();
                        } else {
                            showCodError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            showCodError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Retry reloads the options. Cancel does nothing, which leaves the screen as it is with no
     * order created.
     */
    private void showCodError() {
        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadCodOptions();
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };

        view.showDialog(retry, cancel, R.string.MSG_ERROR_RESPONSE);
    }

    /**
     * Builds the order body from the cart, wallet, cutlery and gift flags and always asks the
     * server to validate prices. The coupon is added only when one exists and applyCoupon is true.
     * On success the order is routed by payment type in handleOrderResponse.
     */
    private void createOrder(final PaymentMethod paymentMethod, boolean applyCoupon) {
        view.showProgress();

        JsonObject params = AppUtils2.addLocalityGsonParams(session, cart, null, "api/v1/users/{user_id}/orders.json");
        params.addProperty("payment_method_id", paymentMethod.paymentMethodId);
        params.add("carts", cartJson);
        params.addProperty("is_combo_meal", CartDatabase.isComboEnabled(cart));
        params.addProperty("use_wallet", useWallet);
        params.addProperty("no_cutlery", noCutlery);
        params.addProperty("gifted", giftedMeal);
        params.addProperty("validate_prices", true);
        if (!AppUtils2.isEmptyText(couponCode) && applyCoupon) {
            params.addProperty("coupon_code", couponCode);
        }
        // All four conditions must hold. For example, cash on delivery with exact change enabled,
        // the box checked and an option worth 20 points sends 20; unchecking clears the option, so
        // the field is omitted.
        if (paymentMethod.isCashOnDelivery() && codExactChange && codChecked && selectedCodOption != null) {
            params.addProperty("cod_exact_change_brownie_points", selectedCodOption.cashBackPoints);
        }
        // Tracking fires before the request, so it is recorded even if order creation then fails.
        RalronoApp.getInstance().trackProductAction(1, "Payment", "", "", "", "", couponCode, paymentMethod.title);

        // The session "UserId" value is sent as the user segment of the order request.
        String name = session.getString("UserId");
        apiService.createOrder(name, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateOrderApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CreateOrderApiResponse response) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            handleOrderResponse(response);
                        }
                    }

                    // orderResponse is stored before dispatching, because every payment path and
                    // confirmOrder read it. A method that matches none of the type checks is
                    // tracked and then does nothing further. On failure, the cart event handler
                    // gets a runnable that shows the server message.
                    private void handleOrderResponse(final CreateOrderApiResponse response) {
                        if (response.isSuccess()) {
                            orderResponse = response;
                            RalronoApp.getInstance().trackEvent("Payment", "Api_Response", "Payment_order_create", String.valueOf(response.createOrderId), (long) 1 / 1);
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("mode_of_payment", paymentMethod.title);
                            RalronoApp.getInstance().trackWebEngageEvent("", "Payment_order_create", properties);
                            RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_order_create);
                            if (paymentMethod.isCashOnDelivery() || paymentMethod.isCouponsOnDelivery()) {
                                confirmOrder("", response.createOrderId, response.netAmount, "");
                            } else if (paymentMethod.isOnline()) {
                                payWithPayU(response);
                            } else if (paymentMethod.isMobikwik()) {
                                payWithMobikwik(response);
                            } else if (paymentMethod.isPaytmWallet()) {
                                payWithPaytmWeb(response);
                            } else if (paymentMethod.isSimpl()) {
                                payWithSimpl(response);
                            }
                        } else {
                            CartDatabase.handleCartEvent(response, view.getHostActivity(), true, new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils2.showErrorDialogWithFinish(String.valueOf(response.message), view.getHostActivity(), false);
                                }
                            }, cart);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            // A network error offers a retry that goes back through selectPayment
                            // with orderPlaced true.
                            showCreateOrderError(paymentMethod);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Retry passes orderPlaced as true, so a cash-on-delivery retry does not reopen the options or
     * the confirmation alert. Cancel does nothing.
     */
    private void showCreateOrderError(final PaymentMethod paymentMethod) {
        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectPayment(paymentMethod, true);
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };

        view.showDialog(retry, cancel, R.string.MSG_ERROR_RESPONSE);
    }

    private void payWithPayU(CreateOrderApiResponse response) {
        HashMap<String, String> data = new HashMap<>();

        // The hashed fields follow the same values placed in the map below, namely key, order id,
        // amount, productinfo, first name and email, joined with "|" and ending with the salt.
        // Changing one of these map values without changing this string makes the two disagree.
        String hashAttr = PaymentConfig.getPayuKey() + "|" + response.createOrderId + "|" + response.netAmount + "|" + orderData + "|" + session.getString("UserName") + "|" + session.getString("email") + "|||||||||||" + PaymentConfig.getPayuSalt();
        String hashValue = AppUtils2.sha512Hex(hashAttr);

        data.put("", String.valueOf(response.createOrderId));
        data.put("key", PaymentConfig.getPayuKey());
        data.put("amount", String.valueOf(response.netAmount));
        data.put("productinfo", orderData);
        data.put("firstname", session.getString("UserName"));
        data.put("email", session.getString("email"));
        data.put("phone", session.getString("mobile_number"));
        data.put("surl", "https://www.payumoney.com/mobileapp/payumoney/success.php");
        data.put("furl", "https://www.payumoney.com/mobileapp/payumoney/failure.php");
        data.put("hash", hashValue);
        data.put("service_provider", "payu_paisa");

        // PaymentWebView is started with the URL and the form map. Request code 204 is the one
        // handlePaymentResult matches for this flow.
        Intent intent = new Intent(view.getHostActivity(), PaymentWebView.class);
        intent.putExtra("url", PaymentConfig.getPayuUrl());
        intent.putExtra("data", data);
        view.startActivityForResult(intent, 204);
    }

    private void payWithMobikwik(CreateOrderApiResponse response) {
        // The checksum input holds the same mobile number, email, amount, order id, redirect URL
        // and merchant id that the map sends, separated by quote characters. The map values and
        // this string must change together.
        String dataStr = "" + session.getString("mobile_number") + "''" + session.getString("email") + "''" + response.netAmount + "''" + response.createOrderId + "''" + com.ralrono.utils.ApiKeys.baseUrl() + "orders/mobikwik_callback''" + PaymentConfig.getMobikwikMid() + "'";

        HashMap<String, String> data = new HashMap<>();
        data.put("email", session.getString("email"));
        data.put("amount", String.valueOf(response.netAmount));
        data.put("cell", session.getString("mobile_number"));
        data.put("orderid", String.valueOf(response.createOrderId));
        data.put("mid", PaymentConfig.getMobikwikMid());
        data.put("redirecturl", com.ralrono.utils.ApiKeys.baseUrl() + "orders/mobikwik_callback");
        // An HMAC-SHA256 hex digest of dataStr, keyed with the merchant key from PaymentConfig.
        data.put("checksum", AppUtils2.hmacSha256Hex(dataStr, PaymentConfig.getMobikwikKey()));
        data.put("merchantname", PaymentConfig.getMerchantName());
        data.put("showmobile", "true");

        Intent intent = new Intent(view.getHostActivity(), PaymentWebView.class);
        intent.putExtra("url", PaymentConfig.getMobikwikUrl());
        intent.putExtra("data", data);
        // Request code 201 is the one handlePaymentResult matches for this flow.
        view.startActivityForResult(intent, 201);
    }

    private void payWithPaytmWeb(final CreateOrderApiResponse order) {
        view.showProgress();

        // Asks the server for extra gateway parameters for this order. The customer id is "CUST"
        // followed by the session user id, for example "CUST42".
        apiService.getPaytmAdditionalParameters(String.valueOf(order.netAmount), String.valueOf(order.createOrderId),
                "promo_id", com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/verify_checksum", "CUST" + session.getString("UserId"),
                AppUtils2.addLocalityParams(session, cart, null, "api/orders/paytm_additional_parameters.json"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AdditionalParametersResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(AdditionalParametersResponse response) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            handlePaytmParameters(response);
                        }
                    }

                    private void handlePaytmParameters(AdditionalParametersResponse paytmParams) {
                        if (paytmParams.isSuccess()) {
                            payWithPaytmSdk(paytmParams.androidAdditionalParameters, order);
                        } else {
                            AppUtils2.showErrorDialogWithFinish(String.valueOf(paytmParams.message), view.getHostActivity(), false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            // On a network error the retry path runs selectPayment with
                            // orderPlaced true, which creates a new order rather than reusing this
                            // one.
                            showCreateOrderError(selectedPaymentMethod);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Builds the order string from the order id plus query-style extras. For example, order 1234
     * becomes "1234&promo_id=promo_id&auth_token=…&mobile_number=…". The server's parameter list
     * is then flattened into a map.
     */
    private void payWithPaytmSdk(List<PaytmParameter> paramsList, final CreateOrderApiResponse order) {
        String orderIdStr = "" + order.createOrderId;
        String promoCodeStr = "promo_id";
        String callbackUrl = com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/verify_checksum";
        String extraParams = "&promo_id=" + promoCodeStr + "&auth_token=" + session.getString("authentication_token") + "&mobile_number=" + session.getString("mobile_number");
        String value = orderIdStr + extraParams;

        e service = e.b();
        HashMap<String, String> paramMap = new HashMap<>();

        // A null list leaves the map empty. When a key repeats, the later entry overwrites the
        // earlier one.
        if (paramsList != null) {
            for (PaytmParameter parameter : paramsList) {
                paramMap.put(parameter.key, parameter.value);
            }
        }

        com.paytm.pgsdk.d paramsMap = new com.paytm.pgsdk.d(paramMap);
        com.paytm.pgsdk.c paymentOrder = new com.paytm.pgsdk.c(value, callbackUrl);
        service.a(paramsMap, paymentOrder, null);

        // Every override first checks view.isAdded. The override taking a single Bundle confirms
        // the order, the one taking a single String shows it as a toast before the gateway lookup,
        // b(String) shows an error dialog, and all the others fall back to fetchGatewayResponse
        // with extra false.
        service.a(view.getHostActivity(), false, true,
                new com.paytm.pgsdk.f() {
                    @Override
                    public void a(String s) {
                        if (view.isAdded()) {
                            Toast.makeText(view.getHostActivity(), s, LENGTH_LONG).show();
                            fetchGatewayResponse(order, false);
                        }
                    }

                    @Override
                    public void a(Bundle bundle) {
                        if (view.isAdded()) {
                            confirmOrder("", order.createOrderId, order.netAmount, "");
                        }
                    }

                    @Override
                    public void a(String s, Bundle bundle) {
                        if (view.isAdded()) {
                            fetchGatewayResponse(order, false);
                        }
                    }

                    @Override
                    public void a() {
                        if (view.isAdded()) {
                            fetchGatewayResponse(order, false);
                        }
                    }

                    @Override
                    public void b(String s) {
                        if (view.isAdded()) {
                            AppUtils2.showErrorDialogWithFinish(s, view.getHostActivity(), false);
                        }
                    }

                    @Override
                    public void a(int i, String s, String s1) {
                        if (view.isAdded()) {
                            fetchGatewayResponse(order, false);
                        }
                    }

                    @Override
                    public void b() {
                        if (view.isAdded()) {
                            fetchGatewayResponse(order, false);
                        }
                    }
                });
    }

    private void payWithSimpl(final CreateOrderApiResponse order) {
        // For example, a netAmount of 250 is sent as 25000.
        final long amount = order.netAmount * 100;//Since bill amount is in paisa.
        Simpl.getInstance().authorizeTransaction(view.getHostActivity(), amount)
                .addParam("order_id", String.valueOf(order.createOrderId))
                .execute(new SimplAuthorizeTransactionListener() {
            @Override
            public void onSuccess(final SimplTransactionAuthorization simplTransactionAuthorization) {
                // The listener's callbacks may arrive off the main thread, so the work is posted
                // with runOnUiThread. It is skipped when the view is gone or the host activity is
                // null.
                if (view.isAdded() && view.getHostActivity() != null) {
                    view.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The authorization token is sent as a string, which drives
                            // confirmOrder's transaction_token branch.
                            confirmOrder("", order.createOrderId, order.netAmount, String.valueOf(simplTransactionAuthorization.getTransactionToken()));
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (view.isAdded() && view.getHostActivity() != null) {
                    view.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the throwable has no message, the common error string is used
                            // instead, so the checks below never see null.
                            String errorMsg = null;
                            try {
                                errorMsg = throwable.getMessage();
                            } catch (Exception e) {
                                logError(e);
                            }
                            if (errorMsg == null) {
                                errorMsg = view.getHostActivity().getString(R.string.common_error_msg);
                            }
                            try {
                                if (errorMsg.equalsIgnoreCase("user_cancelled")) {
                                    // A cancellation by the user on a gifted order, or when the
                                    // first meal type is "Cakes & Indian Sweets", only shows a
                                    // toast; any other cancellation offers cash on delivery. A
                                    // null meal type throws here, and the surrounding catch logs
                                    // it.
                                    if (giftedMeal || CartDatabase.getFirstMealType(cart).equalsIgnoreCase("Cakes & Indian Sweets")) {
                                        Toast.makeText(view.getHostActivity(), R.string.payment_cancelled, LENGTH_SHORT).show();
                                    } else {
                                        promptCod();
                                    }
                                } else {
                                    AppUtils2.showErrorDialogWithFinish(errorMsg, view.getHostActivity(), false);
                                }
                            } catch (Exception e) {
                                logError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing unless the app setting enables the prompt and the loaded list contains a
     * cash-on-delivery method. Confirming re-enters onSimplSelected, which goes through
     * selectPayment as though the user had picked that method, and creates a new order.
     */
    private void promptCod() {
        if (AppSettings.isPaymentFailureCodDialogEnabled(cart)) {
            final PaymentMethod codMethod = findCodOption();
            if (codMethod != null) {
                DialogInterface.OnClickListener codListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSimplSelected(codMethod);
                    }
                };
                view.showAlert(view.getHostActivity().getString(R.string.msg_cod_popup), codListener);
            }
        }
    }

    /**
     * Returns the first cash-on-delivery method in the server's order, or null when there is none
     * or the list has not loaded.
     */
    private PaymentMethod findCodOption() {
        for (PaymentMethod method : paymentMethods) {
            if (method.isCashOnDelivery()) {
                return method;
            }
        }
        return null;
    }

    /**
     * When extra is false, failures lead to a cash-on-delivery offer or a retry dialog. When it is
     * true, because the user declined a retry or gave up on confirming, failures only clear the
     * empty state. A network error in that case also shows the internet error message.
     */
    private void fetchGatewayResponse(final CreateOrderApiResponse order, final boolean extra) {
        view.showProgress();

        apiService.getOrderPaymentGatewayResponse(String.valueOf(order.createOrderId),
                AppUtils2.addLocalityParams(session, cart, null, "api/get_order_payment_gateway_response.json"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PaymentGatewayResponseWrapper>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PaymentGatewayResponseWrapper wrapper) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            handleGatewayResponse(wrapper);
                        }
                    }

                    private void handleGatewayResponse(PaymentGatewayResponseWrapper wrapper) {
                        // Both the wrapper and a non-null inner gateway response are required.
                        // Otherwise the result is treated like a failed lookup.
                        if (wrapper.isSuccess() && wrapper.paymentGatewayResponse != null) {
                            if (wrapper.paymentGatewayResponse.isSuccess()) {
                                // Only this branch forwards paymentId, which was captured from the
                                // request 204 result. A transaction or wallet success confirms
                                // with an empty id instead.
                                confirmOrder(paymentId, order.createOrderId, order.netAmount, "");
                            } else if (wrapper.paymentGatewayResponse.isTxnSuccess() || (wrapper.paymentGatewayResponse.wallet != null && wrapper.paymentGatewayResponse.wallet.isSuccess())) {
                                confirmOrder("", order.createOrderId, order.netAmount, "");
                            } else {
                                view.hideEmptyState();
                                // For a declined payment, cash on delivery is offered only on the
                                // normal path, and never for gifted orders or the "Cakes & Indian
                                // Sweets" meal type.
                                if (!extra && !giftedMeal && !CartDatabase.getFirstMealType(cart).equalsIgnoreCase("Cakes & Indian Sweets")) {
                                    promptCod();
                                }
                            }
                        } else if (extra) {
                            view.hideEmptyState();
                        } else {
                            showRetryDialog(order);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            if (extra) {
                                view.hideEmptyState();
                                AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.msg_internet_error), view.getHostActivity());
                            } else {
                                showRetryDialog(order);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Retry queries again with extra false. The other button queries with extra true, so a second
     * failure ends quietly instead of reopening this dialog.
     */
    private void showRetryDialog(final CreateOrderApiResponse order) {
        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fetchGatewayResponse(order, false);
            }
        };

        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fetchGatewayResponse(order, true);
            }
        };

        view.showDialog(retry, confirm, R.string.MSG_ERROR_RESPONSE);
    }

    /**
     * Sends a "confirmed" status for the order. The body takes one of three shapes: a
     * payment_gateway_response block when paymentId is non-empty, top-level transaction fields
     * when only the token is set, or the status alone. When both are set, paymentId takes
     * precedence. Both gateway shapes read orderResponse.timestamp.
     */
    private void confirmOrder(final String paymentId, final int orderId, final int orderAmount, final String token) {
        if (view.isAdded()) {
            view.navigateBack();
            view.showProgress();
        }

        JsonObject params = AppUtils2.addLocalityGsonParams(session, cart, null, "api/orders/{parent_id}/update_parent_order_status.json");
        params.addProperty("status", "confirmed");
        SimpleDateFormat format = new SimpleDateFormat("", Locale.ENGLISH);

        if (AppUtils2.isValidText(paymentId)) {
            JsonObject object = new JsonObject();
            object.addProperty("payuMoneyId", paymentId);
            object.addProperty("mode", "");
            object.addProperty("status", "success");
            object.addProperty("unmappedstatus", "");
            object.addProperty("key", PaymentConfig.getPayuKey());
            object.addProperty("", String.valueOf(orderId));
            object.addProperty("amount", String.valueOf(orderAmount));

            object.addProperty("addedon", format.format(orderResponse.timestamp));
            object.addProperty("productinfo", orderData);

            // String.valueOf on a Gson JsonObject produces its JSON text, so the block is sent as
            // a string field, not as a nested object.
            params.addProperty("payment_gateway_response", String.valueOf(object));
        } else if (AppUtils2.isValidText(token)) {
            params.addProperty("", String.valueOf(orderId));
            params.addProperty("amount", String.valueOf(orderAmount));
            params.addProperty("addedon", format.format(orderResponse.timestamp));
            params.addProperty("transaction_token", token);
        }
        apiService.updateParentOrderStatus(String.valueOf(orderId), params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            handleConfirmResponse(response);
                        }
                    }

                    // The tracking calls inside the try cannot stop the result from being
                    // returned. The order is returned with the method title, the token, and the
                    // cashback points under the same four conditions createOrder uses, and the
                    // host then finishes with RESULT_OK.
                    private void handleConfirmResponse(ApiResponse response) {
                        if (response.isSuccess()) {
                            RalronoApp.getInstance().trackPurchase("Payment", "pay_confirm", "", couponCode, selectedPaymentMethod.title, orderId + "", orderAmount, "Success", orderResponse.orders);
                            try {
                                RalronoApp.getInstance().trackEvent("Payment", "Api_Response", "Payment_order_confirm", String.valueOf(orderId), (long) 1 / 1);
                                Map<String, Object> properties = new HashMap<>();
                                properties.put("order_id", orderId);
                                RalronoApp.getInstance().trackWebEngageEvent("", "Payment_order_confirm", properties);
                                RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_order_confirm);
                            } catch (Exception e) {
                                logError(e);
                            }

                            orderResponse.extraInfo = selectedPaymentMethod.title;
                            orderResponse.extraText = token;
                            if (selectedPaymentMethod.isCashOnDelivery() && codExactChange && codChecked && selectedCodOption != null) {
                                orderResponse.extraCount = selectedCodOption.cashBackPoints;
                            }
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("data", orderResponse);
                            view.getHostActivity().setResult(RESULT_OK, returnIntent);
                            view.getHostActivity().finish();
                        } else {
                            AppUtils2.showErrorDialogWithFinish(String.valueOf(response.message), view.getHostActivity(), true);
                            RalronoApp.getInstance().trackEvent("Payment", "Api_Response", "Payment_order_not_confirm", String.valueOf(orderId), (long) 1 / 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.hideProgress();
                            // A network error keeps all four arguments so that retry resends
                            // exactly the same confirmation.
                            showConfirmError(paymentId, orderId, orderAmount, token);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Retry repeats the same confirmation. The other button falls back to the gateway lookup with
     * extra true, which can still confirm if the server shows a success but opens no further retry
     * dialog.
     */
    private void showConfirmError(final String paymentId, final int orderId, final int orderAmount, final String token) {
        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmOrder(paymentId, orderId, orderAmount, token);
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fetchGatewayResponse(orderResponse, true);
            }
        };

        view.showDialog(retry, cancel, R.string.MSG_ERROR_RESPONSE);
    }

    /**
     * Works like a radio group whose selection can be cleared. With A selected, tapping B
     * deselects A and selects B; tapping B again deselects it, clears selectedCodOption and shows
     * the empty state. Every option not equal to the tapped one is turned off first.
     */
    @Override
    public void onOptionSelected(CodExactChangeOption option) {
        //Update isSelected of all codOptions
        for (CodExactChangeOption codOption : codOptions) {
            if (!codOption.equals(option)) {
                codOption.isSelected = false;
            }
        }
        //Update isSelected of current option view
        option.isSelected = !option.isSelected;
        codAdapter.notifyDataSetChanged();
        if (option.isSelected) {
            selectedCodOption = option;
            view.selectOption(option, cartValue);
        } else {
            selectedCodOption = null;
            view.showEmptyState();
        }
    }

    /**
     * Logs under this class's name, using the throwable's text as the message.
     */
    private void logError(Throwable e) {
        Logger.error(getClass().getName(), String.valueOf(e), e);
    }
}
