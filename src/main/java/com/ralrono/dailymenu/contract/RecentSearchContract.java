/*
 * Declares what the recent-searches screen offers beyond BaseView: showing and hiding loading,
 * setting the list adapter, and access to its host activity and parent fragment.
 */
package com.ralrono.dailymenu.contract;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface RecentSearchContract {
    interface RecentSearchView extends BaseView {
        Fragment getParentFragment();

        Activity getHostActivity();

        void hideLoading();

        void setAdapter(RecyclerView.Adapter adapter);

        boolean isAdded();

        void showLoading();
    }
}
