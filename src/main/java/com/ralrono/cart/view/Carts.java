/*
 * Fragment that shows the cart as a list, a title/message line and a tappable total, and leaves
 * all cart logic to a CartPresenter. Dagger injects the presenter in onCreate, and CartViewModule
 * gives it this fragment as its CartView. The presenter then drives the screen by calling back
 * setAdapter, attachItemTouchHelper, setCartTotal, showMessage and the loading methods. Lifecycle
 * events, checkout taps and activity results are forwarded to the presenter.
 */
package com.ralrono.cart.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.checkout.CartPresenter;
import com.ralrono.cart.di.CartViewModule;
import com.ralrono.cart.di.DaggerCartComponent;
import com.ralrono.cart.presentation.CartContract.CartView;
import com.ralrono.common.BaseFragment;
import com.ralrono.utils.AppUtils2;

public class Carts extends BaseFragment implements View.OnClickListener, CartView {
    /**
     * Created on first showLoading and reused afterwards, so repeated calls never stack up several
     * dialogs.
     */
    private Dialog loadingDialog2 = null;
    protected CartPresenter presenter;

    private TextView mealTotalView, mealTitleView;
    private RecyclerView recyclerView;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be injected here, before onViewCreated calls initCart on it.
        DaggerCartComponent.builder().appComponent(RalronoApp.getInstance().getAppComponent())
                .cartViewModule(new CartViewModule(this)).build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before initCart because the presenter may at once call setAdapter or
        // setCartTotal, which use these fields.
        bindViews(view);
        presenter.initCart(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        mealTotalView = (TextView) view.findViewById(R.id.tvMealTotal);
        mealTotalView.setOnClickListener(this);
        mealTitleView = (TextView) view.findViewById(R.id.tvMealTitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the list does not send nested scroll events to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void showLoading() {
        // The isAdded check skips the dialog while the fragment is detached, when getActivity
        // could be null.
        if (isAdded()) {
            if (loadingDialog2 == null) {
                loadingDialog2 = AppUtils2.showProgressDialog(getActivity());
                // A non-cancelable dialog cannot be dismissed by the user; only hideLoading
                // removes it.
                loadingDialog2.setCancelable(false);
            }
            loadingDialog2.show();
        }
    }

    @Override
    public void hideLoading() {
        if (isAdded() && loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    @Override
    public void showMessage(CharSequence message) {
        // Messages go into the title text view in place of the title.
        mealTitleView.setText(message);
    }

    @Override
    public void setCartTotal(float price) {
        // The cast drops the fraction, so a total of 12.75 is shown as 12.
        mealTotalView.setText(getString(R.string.meal_total, (int) price));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void attachItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void showTitledMessage(String title, String message) {
        // The message is shown only when the host activity implements QuickView; otherwise it is
        // dropped. String.valueOf turns a null message into the text "null".
        if (getActivity() != null && getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showMessage(title, String.valueOf(message));
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only tvMealTotal registers this listener, so a tap on the total is the single path to
        // checkout.
        switch (view.getId()) {
            case R.id.tvMealTotal:
                presenter.onCheckoutTapped();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding the dialog on stop keeps it from staying on screen once the fragment is no longer
        // visible.
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onScreenResumed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onScreenPaused();
    }

    /**
     * Public entry point that lets outside code ask the presenter to refresh the cart.
     */
    public void reload() {
        presenter.refreshCart();
    }
}
