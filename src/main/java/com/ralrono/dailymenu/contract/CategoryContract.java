/*
 * Declares what a category screen offers beyond BaseView: hiding and showing tabs by position,
 * back handling, registering a pager adapter, and access to its host activity and fragments.
 * getParentFragment, getChildFragmentManager and isAdded match public methods of the support
 * Fragment, so a Fragment subclass already provides them.
 */
package com.ralrono.dailymenu.contract;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrono.common.viewholder.BaseView;

public interface CategoryContract {
    interface CategoryView extends BaseView {
        void setBackStackListener(FragmentPagerAdapter onBackStackChangedListener);

        void onBackPressed();

        void hideTab(int position);

        void showTab(int position);

        Activity getHostActivity();

        Fragment getParentFragment();

        FragmentManager getChildFragmentManager();

        boolean isAdded();
    }
}
