/*
 * Defines what a presenter can ask of the address-list screen. It can set the list adapter; show
 * errors, messages, progress and a title; refresh or close the screen; and start an activity for a
 * result. getHostActivity and isAdded let it query the view.
 */
package com.ralrono.address.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface AddressListContract {

    interface View2 extends BaseView{

        Activity getHostActivity();

        void setAdapter(RecyclerView.Adapter adapter);

        void showError(String error);

        void showProgress();

        void showMessage(String msg);
        void hideProgress();
        void showTitle(String title);
        void finishView();

        void refreshList();

        boolean isAdded();

        void startActivityForResult(Intent intent, int requestCode);
    }
}
