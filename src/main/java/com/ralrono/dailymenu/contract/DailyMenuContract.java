/*
 * Declares everything the daily-menu screen offers beyond BaseView. This covers tab and pager
 * control, list adapter setup with single-row removal and refresh, and progress, message and error
 * dialogs. It also covers filter radio buttons, search state, switching between content and empty
 * states, pincode text and closing the screen. getFragmentManager, getChildFragmentManager and
 * isAdded match the support Fragment's own public methods, so a Fragment subclass needs no extra
 * code for them.
 */
package com.ralrono.dailymenu.contract;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.widget.RadioButton;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.dailymenu.model.Banner;

public interface DailyMenuContract {
    interface DailyMenuView extends BaseView {
        void setTabVisible(int position, boolean visible);

        void setPageChangeListener(PagerAdapter onPageChangeListener);

        void scrollToTop();

        void setAdapter(RecyclerView.Adapter adapter);

        /**
         * Takes an adapter position, so it matches the indices of the adapter passed to
         * setAdapter.
         */
        void removeItemAt(int position);

        Fragment getCurrentFragment();

        void startAnimation(Animation anim);

        /**
         * Shows or hides progress with a text, unlike showProgress and hideProgress, which take
         * none.
         */
        void setProgressVisible(boolean visible, String text);

        void showTitledMessage(String title, String message);

        void setCurrentPosition(int position);

        void setRadioSelected(RadioButton radioButton);

        void setItemChecked(int position, boolean checked);

        void resetFilters();

        RadioButton getSelectedRadio();

        void dismissDialog();

        FragmentManager getChildFragmentManager();

        void showErrorDialog(String title, String message);

        Activity getHostActivity();

        void showDishDetails(Banner banner);

        void showMessage(String message);

        void showError(String message);

        int getCurrentPosition();

        void clearSearch();

        /**
         * Tells whether the search input is empty, for example to decide between clearSearch and
         * other back handling.
         */
        boolean isSearchEmpty();

        void refreshList();

        void showEmptyState();

        void showProgress();

        void hideProgress();

        void notifyDataChanged();

        FragmentManager getFragmentManager();

        void onRetry();

        boolean isAdded();

        void showContent();

        void hideContent();

        void finishScreen();

        void setPincodeText(String title, String msg);
    }
}
