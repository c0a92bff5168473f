/*
 * Defines the address-selection view a presenter drives: it can get the host activity and
 * fragment, set the list adapter and refresh the list.
 */
package com.ralrono.address.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface SelectAddressContract {

    interface View2 extends BaseView{

        Activity getHostActivity();

        void setAdapter(RecyclerView.Adapter adapter);

        Fragment getFragment();

        void refreshList();
    }
}
