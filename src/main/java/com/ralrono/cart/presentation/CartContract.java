/*
 * Declares the cart screen's view operations: messages and titled messages, loading state, the
 * list adapter and swipe helper, the cart total, and access to the host Activity and Fragment.
 */
package com.ralrono.cart.presentation;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.ralrono.common.viewholder.BaseView;

public interface CartContract {
    interface CartView extends BaseView {

        Activity getHostActivity();

        void showMessage(CharSequence textMessage);

        void showLoading();

        void setAdapter(RecyclerView.Adapter adapter);

        void attachItemTouchHelper(ItemTouchHelper itemTouchHelper);

        void startActivityForResult(Intent intent, int requestCode);

        void showTitledMessage(String title, String message);

        void hideLoading();

        void setCartTotal(float total);

        /**
         * isAdded, getFragmentManager and startActivityForResult match Fragment's own signatures,
         * so a Fragment implementation already has them.
         */
        boolean isAdded();

        FragmentManager getFragmentManager();

        Fragment getFragment();
    }
}
