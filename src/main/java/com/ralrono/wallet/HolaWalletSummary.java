/*
 * Shows a paged history of wallet entries in a list inside a scroll view, fetching one summary
 * page at a time and appending it. onCreateView builds the list and requests page 1. A scroll
 * listener requests the next page when the list's bottom comes into view, and the response
 * listener appends the items, advances page and reopens the hasMore gate. hasMore is cleared
 * before every request so only one page is in flight, and onDestroyView detaches the listener and
 * cancels outstanding requests.
 */
package com.ralrono.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.WalletAdapter;
import com.ralrono.customviews.DividerItemDecoration;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolaWalletSummary extends Fragment {
    private final String tag = getClass().getName();
    int pageItemCount;
    int firstVisibleItem;
    int totalItemCount;
    @Inject
    ApiClient requestManager;
    private RecyclerView summaryList;
    private WalletAdapter summaryAdapter;
    private Context context;
    private ArrayList<JSONObject> summaryItems = new ArrayList<>();
    /**
     * Gate for the next page: false while a request runs or after an empty page, and true after a
     * page that returned items or after a failed request.
     */
    private boolean hasMore = false;
    /**
     * Next page number to request; it starts at 1 and rises by one only after a successful
     * response, so a failed page is requested again.
     */
    private int page = 1;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_wallet_summary, container, false);
        TextView currentBrowniePoint = (TextView) rootView.findViewById(R.id.brownie_points);
        summaryList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        Bundle bundle = getArguments();
        // The arguments carry the toolbar title and the balance text from the wallet screen; the
        // cast means the host activity must be QuickView.
        if (bundle != null) {
            ((QuickView) getActivity()).setToolbarTitle(bundle.getString("HeaderTitle"), false);
            currentBrowniePoint.setText("Current balance : " + bundle.getString("Brownie_point"));
        }
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // load the next page once the list bottom is scrolled into view
                if (summaryList.getBottom() - (scrollView.getHeight() +
                        scrollView.getScrollY()) <= 0) {
                    // Example: a list bottom of 2000 px, a viewport height of 800 and a scrollY of
                    // 1200 give 2000 - 2000 = 0, so a load may fire; a scrollY of 1100 leaves 100
                    // and nothing happens.
                    if (hasMore && ((firstVisibleItem + pageItemCount) >= totalItemCount)) {
                        // Clearing the gate first stops the many scroll events of one gesture from
                        // queuing the same page twice.
                        hasMore = false;
                        progressBar.setVisibility(View.VISIBLE);
                        loadSummaryPage();
                    }
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        summaryList.setLayoutManager(layoutManager);
        summaryList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        summaryList.setNestedScrollingEnabled(false);
        summaryList.setHasFixedSize(true);
        summaryAdapter = new WalletAdapter(getActivity(), summaryItems);
        summaryList.setAdapter(summaryAdapter);
        // Starting with the gate closed keeps scroll events from firing a second request while
        // page 1 loads.
        hasMore = false;
        progressBar.setVisibility(View.VISIBLE);
        loadSummaryPage();
        return rootView;
    }

    private void loadSummaryPage() {
        HashMap<String, String> params = AppUtils2.addCommonParams(context, null, "users/{user_id}/wallets/summary.json");
        params.put("page", String.valueOf(page));

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response1) {
                handleSummaryResult(response1);
            }

            public void handleSummaryResult(JSONObject response1) {
                int count = 0;
                try {
                    // Items are appended, never replaced, so the list grows page by page; an empty
                    // page leaves hasMore false and ends paging.
                    if (response1.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray summary = response1.getJSONArray("wallet_summary");
                        count = summary.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = summary.getJSONObject(i);
                            summaryItems.add(jsonObject);
                        }
                        summaryAdapter.notifyDataSetChanged();
                        if (count > 0) {
                            hasMore = true;
                        }
                        page++;
                    } else {
                        AppUtils2.showErrorDialogWithFinish(response1.getString("message"), getActivity(), false);
                    }
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e.getMessage()), e);
                }
                // Runs after success, server failure and caught exceptions alike, so the spinner
                // never stays up after a response.
                progressBar.setVisibility(View.GONE);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error1) {
                progressBar.setVisibility(View.GONE);
                AppUtils2.showErrorDialog(getString(R.string.MSG_INTENET_ERROR), getActivity());
                // Reopening the gate without advancing page lets the next scroll retry the same
                // page.
                hasMore = true;
            }
        };
        requestManager.addRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                        + "users/{user_id}/wallets/summary.json".replace("{user_id}", AppPreferences.getInstance(context).getString("UserId")),
                params, null, successListener, errorListener, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewTreeObserver observer = scrollView.getViewTreeObserver();
        // Removing a listener from a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, hence the check.
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        // Cancels the page requests added with this fragment as the last addRequest argument.
        requestManager.cancelRequests(this);
    }
}
