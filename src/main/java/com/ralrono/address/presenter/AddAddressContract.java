/*
 * Defines what a presenter can do on the add-address screen. It can show an address, a locality,
 * messages and progress; toggle the empty state, the delete dialog, the input fields, and the
 * zip-code and sub-locality fields; show the save button; and close the screen. getAddressId and
 * isAdded let the presenter query the view as well as drive it.
 */
package com.ralrono.address.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.Locality;

public interface AddAddressContract {

    interface View2 extends BaseView{

        Activity getHostActivity();

        void showAddress(Address address);
        void showLocality(Locality address);
        void showMessage(String msg);
        void setLoading(boolean isLoading);

        void showProgress();
        void hideProgress();
        void showSaveButton();
        Fragment getFragment();
        void finishView();
        void showEmptyState();
        void hideEmptyState();
        void showDeleteDialog();
        void dismissDialog();

        void enableInput();
        void disableInput();
        void showZipCode();
        void hideZipCode();
        void showSubLocality();
        void hideSubLocality();
        String getAddressId();
        boolean isAdded();

    }
}
