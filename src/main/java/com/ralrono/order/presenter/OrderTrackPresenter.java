/*
 * Drives one order's tracking screen from the order passed in its arguments. initialize reads that
 * order and runs an animated first fetch, onResume runs a quiet fetch and restarts the repeating
 * timer, and onPause stops the timer. Each fetch calls the track-order API, keeps the returned
 * tracked order, and updates status, ETA and the action button. handleAction later uses that kept
 * order to open the map or close the screen, and a shared loading flag stops fetches from
 * overlapping.
 */
package com.ralrono.order.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrono.HTMapActivity;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.order.contract.OrderTrackContract;
import com.ralrono.order.model.TrackedOrder;
import com.ralrono.order.model.TrackedOrderResponse;
import com.ralrono.order.model.UpcomingOrder;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Presenter for one order's tracking screen. It fetches status from the API, refetches every two
 * minutes while resumed, and follows DraneTec live tracking once the order has a task id.
 */
public class OrderTrackPresenter extends BasePresenter<OrderTrackContract.OrderTrackView> {

    private final String logTag = this.getClass().getName();
    /**
     * Set by the member injector only after the constructor returns, so it is null inside the
     * constructor.
     */
    @Inject
    protected ApiService apiService;

    protected OrderTrackPresenter(OrderTrackContract.OrderTrackView view) {
        super(view);
    }

    /**
     * Created in initialize and used by onResume and onPause, so initialize has to run before
     * either of them.
     */
    private RefreshTimer refreshTimer;
    /**
     * Set when a fetch starts and cleared when it errors or an attached screen handles its
     * response. While it is set, initialize, onResume and the timer skip their fetch.
     */
    private boolean loading;

    private String rateMealTitle;

    /**
     * The order as opened: its id addresses each track request, and its status is the fixed
     * baseline for change broadcasts, since fetches never update it.
     */
    private UpcomingOrder order = null;
    private TrackedOrder trackedOrder = null;

    public void initialize(Bundle savedInstanceState, Bundle arguments) {

        // Send a screen view.
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_track_order);

        // The arguments must hold an "order_details" parcelable, because order is dereferenced
        // just below and in every fetch.
        if (arguments != null) {
            order = arguments.getParcelable("order_details");
            rateMealTitle = arguments.getString("rate_meal_title", "RATE MEAL");
        }

        // Duration and interval are both 2 × 60 × 1000 = 120,000 ms. onTick does nothing, so the
        // timer only acts through onFinish, about two minutes after each start.
        refreshTimer = new RefreshTimer(2 * 60 * 1000L, 2 * 60 * 1000L);
        view.setTitle(order.timeSlotTitle);

        if (!loading) {
            fetchOrderStatus(true);
        }
    }

    public void onResume() {
        // A quiet refresh, with no spinner and no order summary. It is skipped if the fetch
        // started by initialize is still pending.
        if (!loading) {
            fetchOrderStatus(false);
        }

        // Cancelling before starting makes each resume restart a full two-minute wait instead of
        // leaving an earlier countdown pending.
        refreshTimer.cancel();
        refreshTimer.start();
    }

    public void onPause() {
        refreshTimer.cancel();
        view.hideLoading();
    }

    public void onDestroy() {
        dispose();
        DraneTec.removeActions(null);
    }

    /**
     * Compares against the opening status, ignoring case. If the screen opened with "placed" and
     * fetches keep returning "preparing", every such fetch broadcasts again. The upcoming-orders
     * presenter listens for this action and reloads on its next resume. Exceptions, such as a null
     * opening status, are only logged, so response handling carries on.
     */
    private void broadcastStatusChange(String newOrderStatus) {
        try {
            if (!order.orderStatus.equalsIgnoreCase(newOrderStatus)) {
                Intent intent = new Intent();
                intent.setAction("com.ralrono.ORDER_STATUS_CHANGED");
                intent.putExtra("order_status_changed", true);
                LocalBroadcastManager.getInstance(view.getHostActivity()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Any type containing "MAP", for example "SHOW_MAP", opens the map with the tracked order's
     * task id and runner flag. Any other type finishes the host activity with RESULT_OK and the
     * rate-meal title.
     */
    public void handleAction(String typeOfAction) {
        if(typeOfAction.contains("MAP")) {
            Intent intent = new Intent(view.getHostActivity(), HTMapActivity.class);
            intent.putExtra("task_id", trackedOrder.draneTecTaskId);
            intent.putExtra("valid_runner", trackedOrder.validRunner);
            view.getHostActivity().startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("rate_meal_title", rateMealTitle);
            view.getHostActivity().setResult(Activity.RESULT_OK, intent);
            view.getHostActivity().finish();
        }
    }

    /**
     * animate selects the first-load presentation, while false only sets the status text. Views
     * are reset before the request so values from the previous fetch do not linger while it runs.
     */
    private void fetchOrderStatus(boolean animate) {
        loading = true;

        view.hideEtaSection();
        view.resetViews();

        if (animate) {
            view.showLoading();
        }

        HashMap<String, String> stringHashMap = AppUtils2.addCommonParams(view.getHostActivity(), null, "api/orders/{order_id}/track_order.json");
        // The request runs on the io scheduler and the callbacks below run on the main thread,
        // which is why they can call the view directly.
        apiService.trackOrder(order.id, stringHashMap)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TrackedOrderResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        OrderTrackPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(TrackedOrderResponse orderTrackResponse) {
                        handleResponse(orderTrackResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog and spinner change need an attached screen, but loading is
                        // cleared regardless so the timer or a resume can try again.
                        if (view.isAdded()) {
                            AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.MSG_INTENET_ERROR), view.getHostActivity());
                            view.hideLoading();
                        }

                        loading = false;
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(TrackedOrderResponse orderTrackResponse) {
                        if (view.isAdded()) {
                            try {
                                // Success needs a non-null status equal to "success" (ignoring
                                // case) and a non-null order. Anything else shows the server's
                                // message, or a generic one when that message is not valid text.
                                if (orderTrackResponse.status != null
                                        && orderTrackResponse.status.equalsIgnoreCase("success")
                                        && orderTrackResponse.order != null) {

                                    OrderTrackPresenter.this.trackedOrder = orderTrackResponse.order;

                                    broadcastStatusChange(trackedOrder.orderStatus);

                                    // In the animated branch a null status makes toUpperCase
                                    // throw. The catch logs it, and the finally still hides the
                                    // spinner and clears loading.
                                    if (animate) {
                                        view.showStatusAnimated(trackedOrder.orderStatus, true);
                                        view.showStatusLabel(trackedOrder.orderStatus.toUpperCase());
                                    } else {
                                        view.showStatus(trackedOrder.orderStatus);
                                    }

                                    if (AppUtils2.isValidText(trackedOrder.estimatedDeliveryTime)) {
                                        view.setDriverName(trackedOrder.estimatedDeliveryTime);
                                        view.showEtaSection();
                                    } else {
                                        view.hideEtaSection();
                                    }

                                    view.setEta(trackedOrder.orderStatusMessage);

                                    // String.valueOf turns a null status into "null", so this test
                                    // cannot throw. A delivered order gets the rate button.
                                    // Otherwise tracking starts only if a task id is present; with
                                    // neither, this fetch leaves the action button alone.
                                    if (String.valueOf(trackedOrder.orderStatus).equalsIgnoreCase("delivered")) {
                                        view.hideEtaSection();
                                        view.setActionButtonText(view.getHostActivity().getString(R.string.lbl_rate_your_meal));
                                        view.showActionButton();
                                    } else if (AppUtils2.isValidText(trackedOrder.draneTecTaskId)) {
                                        ArrayList<String> taskId = new ArrayList<>();
                                        taskId.add(trackedOrder.draneTecTaskId);
                                        // A new tracking call is made on every fetch that reaches
                                        // this branch, including each two-minute refresh.
                                        DraneTec.trackAction(taskId, new DraneTecCallback() {
                                            @Override
                                            public void onSuccess(SuccessResponse successResponse) {
                                                // The cast below is unchecked, so the element test
                                                // that follows is what confirms an Action.
                                                if (view.isAdded()
                                                        && successResponse.getResponseObject() != null
                                                        && successResponse.getResponseObject() instanceof ArrayList) {
                                                    ArrayList<Action> actions = (ArrayList<Action>) successResponse.getResponseObject();
                                                    if (actions != null
                                                            && !actions.isEmpty()
                                                            && actions.get(0) != null
                                                            && actions.get(0) instanceof Action) {

                                                        Action action = actions.get(0);

                                                        if (action != null && action.getStatus() != null) {
                                                            // Only the first action's status is read. "started"
                                                            // offers the map, "completed" hides the ETA and
                                                            // offers rating, and any other value stops tracking
                                                            // and shows retry labelled for the map.
                                                            switch (action.getStatus()) {
                                                                case "started":
                                                                    view.setActionButtonText(view.getHostActivity().getString(R.string.lbl_view_on_map));
                                                                    view.showActionButton();
                                                                    break;
                                                                case "completed":
                                                                    view.hideEtaSection();
                                                                    view.setActionButtonText(view.getHostActivity().getString(R.string.lbl_rate_your_meal));
                                                                    view.showActionButton();
                                                                    break;
                                                                default:
                                                                    DraneTec.removeActions(null);
                                                                    view.setActionButtonText(view.getHostActivity().getString(R.string.lbl_view_on_map));
                                                                    view.showRetryButton();
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onError(ErrorResponse errorResponse) {
                                                view.showRetryButton();
                                            }
                                        });
                                    }

                                    // The summary comes from the opening order, not the tracked
                                    // one, and is drawn only on the animated first load.
                                    if (animate) {
                                        view.showOrder(order);
                                    }
                                } else {
                                    AppUtils2.showErrorDialog(AppUtils2.isValidText(orderTrackResponse.message) ? orderTrackResponse.message : view.getHostActivity().getString(R.string.MSG_ERROR_RESPONSE), view.getHostActivity());
                                }
                            } catch (Exception e) {
                                Logger.logException(OrderTrackPresenter.this.logTag, String.valueOf(e.getMessage()), e);
                            } finally {
                                // Screen is there and we are done loading
                                if (view.isAdded()) {
                                    view.hideLoading();
                                }
                                loading = false;
                            }
                        }
                    }
                });
    }

    /**
     * Counts down two minutes, then onFinish fetches if idle and starts itself again, so refreshes
     * repeat until onPause or onResume cancels the timer. A round that finds a fetch in progress
     * is skipped, not queued.
     */
    private class RefreshTimer extends CountDownTimer {
        RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (!loading) {
                fetchOrderStatus(false);
            }

            this.start();
        }
    }
}
