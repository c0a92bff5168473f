/*
 * Fragment that lists CategoryPresenter items in a two-column RecyclerView grid, with a message
 * text pinned near the top. onCreate injects the presenter through Dagger, then onViewCreated
 * binds the views and calls presenter.onCreate. onResume, onDestroyView and onDestroy each forward
 * to one presenter call. The presenter drives the view through setAdapter, showLoading and
 * hideLoading, and bindViews asks it per item how wide each grid cell should be.
 */
package com.ralrono.dailymenu.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.dailymenu.component.DaggerDailyMenuShopComponent;
import com.ralrono.dailymenu.component.DailyMenuShopModule;
import com.ralrono.dailymenu.contract.RecentSearchContract;
import com.ralrono.dailymenu.presenter.CategoryPresenter;

public class DailyMenuShop extends Fragment implements RecentSearchContract.RecentSearchView {
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    protected CategoryPresenter presenter;
    private RecyclerView recyclerView;
    private TextView messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DaggerDailyMenuShopComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .dailyMenuShopModule(new DailyMenuShopModule(this))
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        presenter.onCreate(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        messageText = (TextView) view.findViewById(R.id.tv_msg);

        // The cast assumes tv_msg's parent is a RelativeLayout. CENTER_IN_PARENT set to 0 clears
        // any centring from the layout, so the text sits horizontally centred, 100dp below the
        // top.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageText.getLayoutParams();

        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_100dp);
        messageText.setLayoutParams(params);

        // The default text stays hidden; showLoading makes it visible and hideLoading hides it
        // again.
        messageText.setText(R.string.msg_no_category);
        messageText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // An item the presenter enables spans both columns; the rest take one. Example: if only
        // position 0 is enabled, it fills row one alone and positions 1 and 2 share row two.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Called on every layout pass, so the presenter must answer for any position
                // currently in the adapter.
                return presenter.isItemEnabled(position) ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Side padding is 0 when the presenter reports a connection and 5dp otherwise. It is read
        // once at bind time, and the 120dp bottom padding applies either way.
        int sideMargin = (presenter.isConnected() ? 0 : getResources().getDimensionPixelSize(R.dimen.padding_5dp));
        recyclerView.setPadding(sideMargin, 0, sideMargin, getResources().getDimensionPixelSize(R.dimen.padding_120dp));
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruction is forwarded to the presenter's onStart, and view teardown in onDestroyView,
        // which runs earlier, to its onDestroy.
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        messageText.setVisibility(View.GONE);
    }
}
