/*
 * Shows the user's wallet: a balance, a pager of wallet banner images with radio-button dots, a
 * summary link, a terms link and, when the Hola Money setting is on, a list of brownie-point
 * offers. onCreateView wires the views and fires the balance and summary requests, plus the offers
 * request if the setting is on; Volley listeners then fill the fields and views. Tapping an offer
 * opens HolaMoneyPayment for a result with request code 33, and onActivityResult reloads the
 * wallet on success. The host activity is expected to be HomeActivity or QuickView, and every
 * request is added with this fragment as its last argument so onDestroyView can cancel them.
 */
package com.ralrono.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.BannerPagerAdapter;
import com.ralrono.adapter.HolaMoneyAdapter;
import com.ralrono.common.base.StaticImage;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolaWallet extends Fragment implements View.OnClickListener {

    private final String tag = getClass().getName();
    @Inject
    Picasso picasso;
    @Inject
    ApiClient requestManager;
    @Inject
    RalroNoDbHelper dataStore;
    /**
     * Backing list shared with pagerAdapter; handleBalanceResponse clears and refills it, then
     * notifies the adapter.
     */
    ArrayList<JSONObject> walletImages = new ArrayList<>();
    private TextView balanceText, emptyText;
    private RecyclerView offersList;
    private LinearLayout offerContainer;
    /**
     * Last parsed balance, which the offer click check adds to an offer's points and compares with
     * maxBrowniePoints.
     */
    private float balance;
    private ViewPager viewPager;
    /**
     * Null until a successful balance response sets it, so a terms tap before then passes a null
     * url.
     */
    private String termsUrl;
    private BannerPagerAdapter pagerAdapter;
    private Context context;
    private RadioGroup indicatorGroup;
    private JSONArray offers = new JSONArray();
    private TextView summaryText;
    /**
     * Limit on balance plus offer points; it is read only when Hola Money is enabled and otherwise
     * stays 0.
     */
    private float maxBrowniePoints;
    /**
     * Count of finished wallet requests in the current loadWalletData round; when it reaches 2,
     * that round's dialog is dismissed.
     */
    private int pendingRequests;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run here, before onCreateView reads picasso, requestManager and
        // dataStore.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        setupViews(rootView);
        loadWalletData();
        // Offers are fetched only when the stored setting enables Hola Money, and only then is the
        // points limit read.
        if (AppSettings.isHolaMoneyEnabled(dataStore)) {
            maxBrowniePoints = AppSettings.getBrowniePointsLimit(dataStore);
            loadOffers();
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pagerAdapter = new BannerPagerAdapter(getActivity(), walletImages, false);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the dot for page i checked. indicatorGroup holds one RadioButton per banner, so i
        // maps directly to a child, and a missing child is logged instead of crashing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                try {
                    ((RadioButton) indicatorGroup.getChildAt(i)).setChecked(true);
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The title from the arguments goes to whichever known host is present; QuickView and
        // HomeActivity take the flag in different parameter positions.
        Bundle data = getArguments();
        if (data != null) {
            String title = data.getString("HeaderTitle");
            if (getActivity() instanceof QuickView) {
                ((QuickView) getActivity()).setToolbarTitle(title, false);
            } else if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setToolbarTitle(false, title);
            }
        }
        return rootView;
    }

    public void setupViews(View rootView) {
        ImageView browniPoint = (ImageView) rootView.findViewById(R.id.brownie_points);
        offerContainer = (LinearLayout) rootView.findViewById(R.id.money_offer_view);
        balanceText = (TextView) rootView.findViewById(R.id.balence);
        emptyText = (TextView) rootView.findViewById(R.id.tv2);
        TextView terms = (TextView) rootView.findViewById(R.id.tnc);
        summaryText = (TextView) rootView.findViewById(R.id.tv_wallet_summary);
        indicatorGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        offersList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        offersList.setLayoutManager(layoutManager);
        offersList.setNestedScrollingEnabled(false);
        AppUtils2.applyHalfWidthLayout(browniPoint, getActivity());
        StaticImage image = StaticImage.loadBrowniePointsHeader(dataStore);
        // The header image loads only when a stored image exists with a valid url; otherwise the
        // view keeps its layout default.
        if (image != null && AppUtils2.isValidText(image.url)) {
            picasso.load(image.url).into(browniPoint);
        }
        terms.setOnClickListener(this);
        summaryText.setOnClickListener(this);
        // The offer section stays hidden until an offers response holds enough entries.
        offerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the "data" extra returned by HolaMoneyPayment; a null intent or missing extras
        // leave offerData null, and then nothing is handled.
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        String offerData = null;
        if (bundle != null) {
            offerData = bundle.getString("data");
        }
        switch (requestCode) {
            // 33 is the request code that offerClickListener passes to startActivityForResult.
            case 33:
                if (offerData != null) {
                    try {
                        Logger.debug("get_hola_money", offerData);
                        JSONObject jsonObject = new JSONObject(offerData);
                        String status = jsonObject.optString("status");
                        // On success the wallet is reloaded to pick up the new balance, and the
                        // message inside hola_money is shown. Any other status becomes the alert
                        // title, with the top-level message as its text.
                        if (status.equalsIgnoreCase("Success")) {
                            loadWalletData();
                            JSONObject money = jsonObject.optJSONObject("hola_money");
                            AppUtils2.showErrorDialog(money.optString("message"), getActivity());
                        } else {
                            showMessage(status, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        Logger.error(tag, String.valueOf(e), e);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null response means the request failed and shows the internet error, while a non-success
     * status shows the server message. Any exception while applying the data, including a missing
     * key, is caught and only hides emptyText, so values set before the failing key remain.
     */
    private void handleBalanceResponse(JSONObject response) {
        try {
            if (response != null) {
                if (response.getString("status").equalsIgnoreCase("Success")) {
                    // balance keeps the parsed float for the points check, while the label shows
                    // the server's string unchanged.
                    balance = Float.parseFloat(response.getString("balance"));
                    balanceText.setText(response.getString("balance"));
                    JSONArray imageUrls = response.getJSONArray("wallet_images");
                    // Clearing both the image list and the dots before refilling keeps their
                    // counts equal, so a reload after a payment does not duplicate banners.
                    walletImages.clear();
                    int length = imageUrls.length();

                    indicatorGroup.removeAllViews();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = imageUrls.getJSONObject(i);
                        walletImages.add(jsonObject);

                        RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_btn, indicatorGroup, false);
                        // The dots are made non-interactive so they only mirror the pager's
                        // position.
                        radioButton.setFocusable(false);
                        radioButton.setClickable(false);
                        radioButton.setFocusableInTouchMode(false);
                        indicatorGroup.addView(radioButton);
                    }
                    pagerAdapter.notifyDataSetChanged();

                    if (walletImages.size() > 0) {
                        int w = AppUtils2.getScreenWidth(getActivity());
                        // Integer math sets the height to two thirds of the screen width: a width
                        // of 1080 gives 1080*2=2160, /3=720, *100=72000, /100=720.
                        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (w * 2 / 3 * 100) / 100);
                        viewPager.setLayoutParams(viewPagerParams);
                        ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                    termsUrl = response.getString("terms_and_conditions_url");
                } else {
                    AppUtils2.showErrorDialog(response.getString("message"), getActivity());
                }
            } else {
                AppUtils2.showErrorDialog(getString(R.string.MSG_INTENET_ERROR), getActivity());
            }
        } catch (Exception e) {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and fetches the brownie-point offers. Both listeners
     * dismiss the dialog, but only while the fragment is still added.
     */
    private void loadOffers() {
        final Dialog dialog = AppUtils2.showProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject offerResponse) {
                handleOffersResponse(offerResponse);
            }

            public void handleOffersResponse(JSONObject offerResponse) {
                // Callbacks that arrive after the fragment is detached skip all work, since
                // getString and getActivity need an attached fragment.
                if (isAdded()) {
                    try {
                        // Status is compared case-sensitively here, unlike in the wallet
                        // responses.
                        if (offerResponse.getString("status").equals("Success")) {
                            offers = offerResponse.optJSONArray("brownie_point_offers");
                            // The offer section appears only with at least two offers; zero or one
                            // keeps it hidden. If the array is absent, optJSONArray returns null,
                            // length throws, and the catch shows the common error.
                            if (offers.length() > 1) {
                                offerContainer.setVisibility(View.VISIBLE);
                                // The adapter receives offerClickListener, which reads each
                                // offer's JSON from the tapped view's tag.
                                HolaMoneyAdapter moneyAdapter = new HolaMoneyAdapter(getActivity(), offers, offerClickListener);
                                offersList.setAdapter(moneyAdapter);
                                moneyAdapter.refresh();
                            } else {
                                offerContainer.setVisibility(View.GONE);
                            }
                        } else {
                            showMessage("Error", offerResponse.getString("message"));
                        }
                    } catch (Exception e) {
                        Logger.error(tag, String.valueOf(e.getMessage()), e);
                        showMessage("Error", getString(R.string.common_error_msg));
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    showMessage("Error", getString(R.string.common_error_msg));
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        };
        // Passing this as the last argument lets onDestroyView cancel the request.
        requestManager.addRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/brownie_point_offers.json",
                AppUtils2.addCommonParams(context, null, "brownie_point_offers.json"), null,
                successListener, errorListener, this);
    }

    /**
     * Opens HolaMoneyPayment only if the offer's points would not push the balance past the limit.
     * Example: a balance of 400 plus an offer of 150 gives 550, and with a limit of 500 the alert
     * says the balance cannot exceed 500; a balance of 300 gives 450, which passes.
     */
    View.OnClickListener offerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject jsonObject = new JSONObject(v.getTag().toString());
                float points = Float.parseFloat(jsonObject.optString("brownie_points"));
                if (((balance + points) <= maxBrowniePoints)) {
                    Intent intent = new Intent(getActivity(), HolaMoneyPayment.class);
                    intent.putExtra("data", jsonObject.toString());
                    startActivityForResult(intent, 33);
                } else {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showAlertDialog("Error", "Oops ! Your Brownie Points balance cannot exceed "+(int)maxBrowniePoints+".");
                    } else {
                        ((QuickView) getActivity()).showAlertDialog("Error", "Oops ! Your Brownie Points balance cannot exceed "+(int)maxBrowniePoints+".");
                    }
                }
            } catch (JSONException e) {
                Logger.error(tag, String.valueOf(e.getMessage()), e);
            }
        }
    };

    /**
     * Routes the alert to the host activity; any host that is not HomeActivity is cast to
     * QuickView, so the host must be one of the two.
     */
    private void showMessage(String title, String message) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showAlertDialog(title, message);
        } else {
            ((QuickView) getActivity()).showAlertDialog(title, message);
        }
    }

    /**
     * Starts one round of two parallel requests, balance and summary, under a single
     * non-cancelable dialog. Each listener, success or error, increments pendingRequests, and
     * whichever finishes second sees 2 and dismisses the dialog. Calling this again, as
     * onActivityResult does, resets the counter and opens a fresh dialog.
     */
    private void loadWalletData() {
        // counts finished requests; the dialog closes once both balance and summary have answered
        pendingRequests = 0;
        final Dialog dialog = AppUtils2.showProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();
        Response.Listener<JSONObject> balSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response2) {
                handleBalanceResult(response2);
            }

            public void handleBalanceResult(JSONObject response2) {
                try {
                    pendingRequests++;
                    handleBalanceResponse(response2);
                    if (isAdded() && dialog != null && dialog.isShowing() && pendingRequests == 2) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e.getMessage()), e);
                }
            }
        };
        Response.ErrorListener balErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pendingRequests++;
                    // Passing null routes the failure through handleBalanceResponse's
                    // internet-error branch.
                    handleBalanceResponse(null);
                    if (isAdded() && dialog != null && dialog.isShowing() && pendingRequests == 2) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e.getMessage()), e);
                }
            }
        };
        // {user_id} in the URL is filled from the stored UserId, while addCommonParams receives
        // the path with the placeholder intact.
        requestManager.addRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                        + "users/{user_id}/wallets/balance.json".replace("{user_id}", AppPreferences.getInstance(context).getString("UserId")),
                AppUtils2.addCommonParams(context, null, "users/{user_id}/wallets/balance.json"), null,
                balSuccessListener, balErrorListener, this);

        HashMap<String, String> params1 = AppUtils2.addCommonParams(context, null, "users/{user_id}/wallets/summary.json");
        // Only page 1 is fetched, because this screen only uses the result to decide whether to
        // show the summary link.
        params1.put("page", String.valueOf(1));

        Response.Listener<JSONObject> successListener1 = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response1) {
                handleSummaryResult(response1);
            }

            public void handleSummaryResult(JSONObject response1) {
                int count = 0;
                pendingRequests++;
                try {
                    // The counter is bumped before parsing, so the dialog may close before the
                    // summary link's visibility is set.
                    if (isAdded() && dialog != null && dialog.isShowing() && pendingRequests == 2) {
                        dialog.dismiss();
                    }
                    if (response1.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray summary = response1.getJSONArray("wallet_summary");
                        count = summary.length();
                        // The summary link appears only when page 1 holds at least one entry.
                        if (count > 0) {
                            summaryText.setVisibility(View.VISIBLE);
                        } else {
                            summaryText.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e.getMessage()), e);
                }
            }
        };
        Response.ErrorListener errorListener1 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error1) {
                // A failed summary still counts, so the dialog closes even when this request
                // errors out.
                pendingRequests++;
                try {
                    if (isAdded() && dialog != null && dialog.isShowing() && pendingRequests == 2) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e.getMessage()), e);
                }
            }
        };
        requestManager.addRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                        + "users/{user_id}/wallets/summary.json".replace("{user_id}", AppPreferences.getInstance(context).getString("UserId")),
                params1, null, successListener1, errorListener1, this);
    }

    /**
     * Both links open QuickView with a title and an integer under the "QuickView" key. The summary
     * link also passes the balance label text, which HolaWalletSummary shows as the current
     * balance.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), QuickView.class);
        switch (v.getId()) {
            case R.id.tnc:
                intent.putExtra("HeaderTitle", "terms and conditions");
                intent.putExtra("url", termsUrl);
                intent.putExtra("QuickView", 36);
                startActivity(intent);
                break;
            case R.id.tv_wallet_summary:
                intent.putExtra("HeaderTitle", "WALLET SUMMARY");
                intent.putExtra("Brownie_point", balanceText.getText().toString());
                intent.putExtra("QuickView", 19);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the requests added with this fragment as the last addRequest argument.
        requestManager.cancelRequests(this);
    }
}
