/*
 * Runs the upcoming-orders list. initialize gives the view an adapter over a shared orders list
 * and loads upcoming orders from the order-history API. A receiver registered in the constructor
 * sets statusChanged when the tracking screen broadcasts a status change, and onResume reloads
 * only in that case. When a normal load returns exactly one order, that order's detail screen
 * opens directly; a reload caused by a status change opens nothing and clears the flag instead.
 * Tapping a row opens the same detail screen for that row.
 */
package com.ralrono.order.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.order.contract.OrdersUpcomingContract;
import com.ralrono.order.model.UpcomingOrder;
import com.ralrono.order.model.UpcomingOrderHistoriesResponse;
import com.ralrono.order.upcoming.UpcomingOrderAdapter;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class OrdersUpcomingPresenter extends BasePresenter<OrdersUpcomingContract.OrdersUpcomingView> implements UpcomingOrderAdapter.OnTrackOrderListener {

    private final String logTag = this.getClass().getName();
    /**
     * Set by the member injector after the constructor returns, so it can be used from initialize
     * on but not in the constructor.
     */
    @Inject
    protected ApiService apiService;
    private UpcomingOrderAdapter adapter;
    /**
     * Assigned only in the constructor, then cleared and refilled in place, because the adapter
     * was built with this instance.
     */
    private ArrayList<UpcomingOrder> orders = null;
    private String headerTitle;
    private String rateMealTitle;
    /**
     * Set by the broadcast receiver and cleared only by a successful load that returns orders. For
     * example, a change followed by an empty result stays set, so every later resume reloads
     * again.
     */
    private boolean statusChanged;

    protected OrdersUpcomingPresenter(OrdersUpcomingContract.OrdersUpcomingView view) {
        super(view);

        orders = new ArrayList<>();

        // Pairs with unregisterStatusReceiver. onDestroy only disposes, so the owner must call
        // that method itself to stop receiving broadcasts.
        LocalBroadcastManager
                .getInstance(view.getHostActivity())
                .registerReceiver(statusReceiver, new IntentFilter("com.ralrono.ORDER_STATUS_CHANGED"));
    }

    public void initialize(Bundle savedInstanceState, Bundle arguments) {
        adapter = new UpcomingOrderAdapter(this, orders);
        view.setAdapter(adapter);

        // Orders load only when arguments are present. Without them, headerTitle and rateMealTitle
        // stay null.
        if (arguments != null) {
            headerTitle = arguments.getString("HeaderTitle");
            rateMealTitle = arguments.getString("rate_meal_title");
            view.setTitle(headerTitle);
            loadOrders();
        }
    }


    public void onResume() {
        // Without a pending status change, resuming keeps the list as it is and makes no request.
        if (statusChanged) {
            loadOrders();
        }
    }

    public void onPause() {
        view.hideLoading();
    }


    public void onDestroy() {
        dispose();
    }

    public void unregisterStatusReceiver() {
        LocalBroadcastManager
                .getInstance(view.getHostActivity())
                .unregisterReceiver(statusReceiver);
    }

    /**
     * A HomeActivity host handles back through its own home navigation. Any other host finishes
     * with RESULT_OK and an empty intent.
     */
    public void onBackPressed() {
        // On back pressed, check the activity that we came from
        Activity parentActivity = view.getHostActivity();
        if (parentActivity instanceof HomeActivity) {
            ((HomeActivity) parentActivity).navigateHome("");

        } else {
            Intent intent = new Intent();
            view.getHostActivity().setResult(Activity.RESULT_OK, intent);
            view.getHostActivity().finish();
        }
    }

    private void loadOrders() {
        // The list stays hidden and the spinner shown until a response arrives; the success
        // handler makes the list visible again.
        view.setListVisibility(View.GONE);

        view.showLoading();

        HashMap<String, String> stringHashMap = AppUtils2.addCommonParams(view.getHostActivity(), null, "api/orders/order_history.json");
        stringHashMap.put("order_history_type", "upcoming");
        apiService.getOrderHistory(stringHashMap)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpcomingOrderHistoriesResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        OrdersUpcomingPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(UpcomingOrderHistoriesResponse upcomingOrderResponse) {
                        handleOrders(upcomingOrderResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure an attached screen shows the error dialog and the empty
                        // state, and orders is emptied. Exceptions from these calls are logged
                        // rather than rethrown.
                        try {
                            if (view.isAdded()) {
                                AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.MSG_INTENET_ERROR), view.getHostActivity());
                                orders.clear();
                                view.setListVisibility(View.GONE);
                                view.setEmptyVisibility(View.VISIBLE);
                                view.hideLoading();
                            }
                        } catch (Exception exception) {
                            Logger.logException(OrdersUpcomingPresenter.this.logTag, String.valueOf(exception.getMessage()), exception);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleOrders(UpcomingOrderHistoriesResponse upcomingOrderResponse) {
                        if (view.isAdded()) {
                            try {
                                // The list is shown and cleared whatever the response, so a
                                // non-success status ends with the empty-state view rather than
                                // stale rows.
                                view.hideLoading();
                                view.setListVisibility(View.VISIBLE);
                                orders.clear();

                                if (upcomingOrderResponse.status != null
                                        && upcomingOrderResponse.status.equalsIgnoreCase("success")
                                        && upcomingOrderResponse.upcomingOrderHistories != null) {

                                    orders.addAll(upcomingOrderResponse.upcomingOrderHistories);
                                }

                                adapter.notifyDataSetChanged();

                                // With three orders and no pending change, the list just shows.
                                // With exactly one, the detail screen opens using request code
                                // 101. After a status-change reload the flag resets and nothing
                                // opens, even for a single order.
                                if (!orders.isEmpty()) {
                                    view.setEmptyVisibility(View.GONE);
                                    if (statusChanged) {
                                        statusChanged = false;
                                    } else if (orders.size() == 1) {
                                        // Show the only order we got
                                        Intent intent = new Intent(view.getHostActivity(), QuickView.class);
                                        intent.putExtra("QuickView", 101);
                                        intent.putExtra("order_details", orders.get(0));
                                        intent.putExtra("HeaderTitle", headerTitle);
                                        intent.putExtra("rate_meal_title", rateMealTitle);
                                        view.getHostActivity().startActivityForResult(intent, 101);
                                    }
                                } else {
                                    view.setEmptyVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                Logger.logException(OrdersUpcomingPresenter.this.logTag, String.valueOf(e.getMessage()), e);
                                view.setEmptyVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Any broadcast with this action sets statusChanged from its extra, defaulting to false, so a
     * later broadcast without the extra clears a pending change.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                statusChanged = intent.getBooleanExtra("order_status_changed", false);
            } catch (Exception e) {
                statusChanged = false;
                Logger.logException(logTag, String.valueOf(e.getMessage()), e);
            }
        }
    };

    /**
     * orderIndex must be a valid position in orders, the same list the adapter shows. The detail
     * screen gets the same extras and request code as the single-order case.
     */
    @Override
    public void onTrackOrderClick(int orderIndex) {
        UpcomingOrder order = orders.get(orderIndex);

        Intent intent = new Intent(view.getHostActivity(), QuickView.class);
        intent.putExtra("QuickView", 101);
        intent.putExtra("order_details", order);
        intent.putExtra("HeaderTitle", headerTitle);
        intent.putExtra("rate_meal_title", rateMealTitle);
        view.getHostActivity().startActivityForResult(intent, 101);
    }

    @Override
    public Context getContext(){
        return view.getHostActivity();
    }
}
