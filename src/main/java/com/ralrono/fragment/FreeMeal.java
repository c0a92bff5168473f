package com.ralrono.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeMeal extends Fragment {

    @Inject
    ApiClient apiManager;
    private ProgressBar progressBar;
    private final String logTag = getClass().getName();
    private String inviteText;
    private TextView messageView;
    private Context context;
    private String headerTitle;
    private WebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is stored, not the context argument, because onResume casts it to activity
        // types and the listeners use it for dialogs.
        this.context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.pg_bar);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        // Each new view fetches the page again, since a fresh web view starts blank.
        loadReferralCoupon();
        // headerTitle only needs to be set before onResume, which runs after this method, so
        // reading it after the request starts is fine.
        Bundle extras = getArguments();
        if (extras != null) {
            headerTitle = extras.getString("HeaderTitle");
        }
        return view;
    }


    private void loadReferralCoupon() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optString("status").equalsIgnoreCase("Success")) {
                    messageView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    try {
                        renderReferral(response);
                    } catch (JSONException e) {
                        // getString throws when "referral_url" is missing, and that case ends in
                        // this generic dialog.
                        AppUtils2.showErrorDialog("Something went wrong, Please try again later", context);
                    }


                } else {
                    messageView.setText(response.optString("message"));
                    messageView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // On failure the progress bar is hidden here; on success it stays visible
                    // until onPageFinished.
                    progressBar.setVisibility(View.GONE);
                }
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString needs an attached fragment, so the dialog is skipped once the fragment
                // has been removed.
                if (isAdded())
                    AppUtils2.showErrorDialog(getString(R.string.MSG_INTENET_ERROR), context);
            }
        };

        HashMap<String, String> params = AppUtils2.addCommonParams(context, null, "coupons/referral_coupon.json");
        apiManager.sendRequest(Request.Method.GET, com.ralrono.utils.ApiKeys.baseUrl() + "api/coupons/referral_coupon.json", params, null, listener, errorListener, this);

    }

    private void renderReferral(JSONObject json) throws JSONException {
        // JavaScript and DOM storage are turned on for the referral page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The scheme is matched exactly, ignoring case. Returning true stops the WebView
                // from loading it, and false lets the WebView load any other URL itself.
                if (url.equalsIgnoreCase("share://invite_friend")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invite friends and earn discounts");
                    // inviteText is set at the end of renderReferral. WebView callbacks run only
                    // after that method returns, so the text is ready by the time a link is
                    // tapped.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
                    startActivity(Intent.createChooser(sendIntent, "INVITE VIA"));
                    return true;
                } else {
                    return false;
                }
            }
        });
        String url = json.getString("referral_url");
        webView.loadUrl(url);
        // Missing keys give "". For example, text "Get 50 off" and code "AB12" produce "Get 50
        // off! Use Code:AB12".
        inviteText = json.optString("invite_friend_text") + "! Use Code:" + json.optString("code");
    }


    @Override
    public void onResume() {
        super.onResume();
        // The two host types take the title arguments in different orders.
        if (context instanceof QuickView) {
            ((QuickView) context).setHeaderTitle(headerTitle, false);
        } else if (context instanceof HomeActivity) {
            ((HomeActivity) context).setHeaderTitle(false, headerTitle);
        }
        AppUtils2.hideKeyboardFromFocus(((Activity) context));
    }

    @Override
    public void onDestroyView() {
        // Requests are cancelled before super so the fragment is still the same tag object that
        // was passed to sendRequest.
        apiManager.cancelRequests(this);
        super.onDestroyView();
    }
}
