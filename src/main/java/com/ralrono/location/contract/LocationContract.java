/*
 * Declares what a location screen must offer its presenter: showing and hiding loading, progress
 * and errors, moving the map to a coordinate, taking the autocomplete adapter, and controlling the
 * title, address text and search bar.
 */
package com.ralrono.location.contract;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface LocationContract {

    interface LocationView extends BaseView {

        void showError(String msg);

        void showLoading();

        void hideProgressDialog();

        void hideLoading();

        void showLocation(double latitude, double longitude, boolean animate);

        void setAdapter(RecyclerView.Adapter autocompleteAdapter);

        void setTitle(String title);

        Activity getActivity();

        void setAddress(String address);

        void closeSearch();

        void hideSearchBar();
    }
}
