/*
 * Sets out what a presenter may ask of the company detail screen: reach its activity, host
 * activity and fragment, check whether it is attached, fill in the company's contact fields, read
 * the entered coupon code, show progress, empty, error or message states, and close.
 */
package com.ralrono.corporate.contract;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ralrono.common.viewholder.BaseView;

public interface CompanyDetailContract {
    interface CompanyDetailView extends BaseView {
        Activity getActivity();
        Activity getHostActivity();
        Fragment getFragment();
        boolean isAdded();
        void showDetails(String name, String address, String phone, String email);
        String getCouponCode();
        void showTitle(String name);
        void showAddress(String text);
        void showEmail(String email);
        void showWebsite(String web);

        void showProgress();
        void hideProgress();
        void showEmpty();
        void showError(String error);
        void showMessage(String message);
        void close();
    }
}
