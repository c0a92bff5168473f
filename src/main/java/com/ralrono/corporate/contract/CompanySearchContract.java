/*
 * Declares what a presenter may ask of the company search screen: host activity access, a results
 * list filled through an adapter, progress and a clear button, and a company detail form in which
 * each field gets its own error show and clear calls.
 */
package com.ralrono.corporate.contract;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.location.model.Locality;

public interface CompanySearchContract {

    /**
     * Methods the company search screen exposes. SearchCompanyModule passes this view to
     * CompanyPresenter2 through the component.
     */
    interface CompanySearchView extends BaseView {
        Activity getActivity();
        Activity getHostActivity();
        boolean isAdded();
        void startActivityForResult(Intent intent, int requestCode);

        void setResultsAdapter(RecyclerView.Adapter adapter);

        /**
         * showProgress and showProgressDialog are separate pairs, and each hide matches only its
         * own show.
         */
        void showProgress();
        void hideProgress();

        void hideCompanyDetailForm();
        void showCompanyDetailForm();

        void showClearButton();
        void hideClearButton();

        void showCompanyNameError();
        void clearCompanyNameError();
        /**
         * The website has two errors, missing and invalid, and a single clearWebsiteError removes
         * either.
         */
        void showWebsiteRequired();
        void showInvalidWebsite();
        void clearWebsiteError();
        void showAddressError();
        void clearAddressError();
        void showLandmarkError();
        void clearLandmarkError();
        void showPincodeError();
        void clearPincodeError();

        void clearSearchText();
        void setPincode(Locality locality);

        void showProgressDialog();
        void hideProgressDialog();
    }
}
