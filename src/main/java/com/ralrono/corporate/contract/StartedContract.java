/*
 * Sets out what a presenter may ask of the started screen: reach its activities and fragment
 * managers, check whether it is attached, start other activities with or without a result, show a
 * CorporateDetails, and show or hide a loading state.
 */
package com.ralrono.corporate.contract;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.corporate.model.CorporateDetails;

public interface StartedContract {
    interface StartedView extends BaseView {
        Activity getActivity();
        Activity getHostActivity();
        boolean isAdded();
        void showCompany(CorporateDetails corporate);
        FragmentManager getFragmentManager();
        FragmentManager getHostFragmentManager();
        void startActivity(Intent intent);
        void startActivityForResult(Intent intent, int requestCode);

        void showLoading();
        void hideLoading();
    }
}
