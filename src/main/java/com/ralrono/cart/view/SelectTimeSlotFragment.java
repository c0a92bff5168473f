/*
 * Screen that lists time slots in a single vertical RecyclerView whose adapter comes from
 * TimeSlotPresenter. onCreate injects the presenter through a component built from the app-wide
 * component and a module wrapping this fragment. onViewCreated binds the list and only then calls
 * initTimeSlots with the saved state and arguments, and the adapter arrives through setAdapter.
 */
package com.ralrono.cart.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.cart.checkout.TimeSlotPresenter;
import com.ralrono.cart.di.DaggerSelectTimeSlotComponent;
import com.ralrono.cart.di.SelectTimeSlotModule;
import com.ralrono.cart.presentation.PaymentSummaryContract;

public class SelectTimeSlotFragment extends Fragment implements PaymentSummaryContract.PaymentSummaryView {

    protected TimeSlotPresenter presenter;
    private RecyclerView recyclerView;

    /**
     * Returns the attached activity, or null while the fragment is detached.
     */
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before onViewCreated, which calls the presenter.
        DaggerSelectTimeSlotComponent.builder().appComponent(RalronoApp.getInstance().getAppComponent())
                .selectTimeSlotModule(new SelectTimeSlotModule(this)).build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        presenter.initTimeSlots(savedInstanceState, getArguments());
    }

    private void bindViews(View rootView) {
        // Only an AppCompatActivity with an action bar gets the close icon as its up indicator;
        // other hosts are left unchanged.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
            }
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Top padding from the padding_15dp dimension sits above the first row.
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.padding_15dp), 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The list shows no rows until an adapter is set here.
        recyclerView.setAdapter(adapter);
    }
}
