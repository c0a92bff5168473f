/*
 * Shows the upcoming-orders screen: a RecyclerView whose adapter the presenter supplies, an
 * empty-state block of two message lines and an order-now button, and a progress overlay. Dagger
 * injects the presenter in onCreate. onViewCreated binds the widgets and then calls
 * presenter.initialize, after which the presenter switches the list, the empty block and the
 * overlay through the contract methods. Start and stop map to the presenter's resume and pause,
 * and the view's destruction maps to onDestroy.
 */
package com.ralrono.order.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.order.contract.OrdersUpcomingContract;
import com.ralrono.order.di.DaggerOrdersUpcomingComponent;
import com.ralrono.order.di.OrdersUpcomingModule;
import com.ralrono.order.presenter.OrdersUpcomingPresenter;

public class OrdersUpcomingFragment extends Fragment implements View.OnClickListener, OrdersUpcomingContract.OrdersUpcomingView {

    /**
     * Assigned by OrdersUpcomingFragmentMembersInjector in onCreate; it is protected so that the
     * same-package injector can set it.
     */
    protected OrdersUpcomingPresenter presenter;

    private TextView emptyMsgLine1, emptyMsgLine2;
    private View orderNowButton;
    private View progressLayout = null;
    private RecyclerView ordersRecycler;

    @Override
    public Activity getHostActivity () {
        return super.getActivity();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerOrdersUpcomingComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new OrdersUpcomingModule(this))
                .build().inject(this);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_history, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        this.presenter.initialize(savedInstanceState, getArguments());
    }

    private void bindViews (View rootView) {

        this.emptyMsgLine1 = (TextView) rootView.findViewById(R.id.tv_msg_line1);
        this.emptyMsgLine2 = (TextView) rootView.findViewById(R.id.tv_msg_line2);
        this.progressLayout = rootView.findViewById(R.id.progress_layout);
        this.orderNowButton = rootView.findViewById(R.id.btn_order_now);
        this.orderNowButton.setOnClickListener(this);
        // The empty-state icon is drawn above the first message line, and the second line gets its
        // fixed no-upcoming-orders text once, here.
        this.emptyMsgLine1.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.getActivity(), R.drawable.no_upcoming), null, null);
        this.emptyMsgLine2.setText(R.string.lbl_no_orders_upcoming);
        this.ordersRecycler = (RecyclerView) rootView.findViewById(R.id.rv_order_history);
        // A RecyclerView lays out no items without a layout manager, so one is set before the
        // presenter can hand over an adapter.
        this.ordersRecycler.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.btn_order_now:
                // The order-now button is handed to the presenter as a back navigation.
                this.presenter.onBackPressed();
                break;
        }
    }

    @Override
    public void setTitle (String title){
        // The two host activities take their arguments in opposite order. Any other host, or a
        // detached fragment whose getActivity is null, leaves the title unchanged.
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setScreenTitle(title, false);
        }
        else if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setScreenTitle(false,title);
        }
    }

    @Override
    public void setEmptyVisibility (int visibility) {
        this.emptyMsgLine1.setVisibility(visibility);
        this.emptyMsgLine2.setVisibility(visibility);
        this.orderNowButton.setVisibility(visibility);
    }

    @Override
    public void showLoading () {
        if(isAdded()) {
            this.progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading () {
        if(isAdded()) {
            this.progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListVisibility (int visibility) {
        this.ordersRecycler.setVisibility(visibility);
    }

    @Override
    public void setAdapter (RecyclerView.Adapter adapter) {
        this.ordersRecycler.setAdapter(adapter);
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        this.presenter.onDestroy();
    }

    @Override
    public void onStop () {
        super.onStop();
        this.presenter.onPause();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Unregistering runs in onDestroy, later than onDestroyView's presenter.onDestroy, so the
        // receiver stays registered while the fragment waits without a view, for example on the
        // back stack.
        this.presenter.unregisterStatusReceiver();
    }

    @Override
    public void onStart () {
        super.onStart();
        this.presenter.onResume();
    }
}
