/*
 * View half of a presenter and view pair for one shop's daily dishes. The presenter hands over an
 * adapter and switches the screen between the loading, content, no-menu, filter and error states.
 */
package com.ralrono.dailymenu.contract.menu2;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

/**
 * View side of DailyMenuPresenter2: the dish list of one shop, with its veg filter tabs, price
 * sort, and loading, message and retry states. isAdded matches the support Fragment method.
 */
public interface DailyMenuView2 extends BaseView {
    Activity getHostActivity();

    FragmentManager obtainFragmentManager();

    boolean isAdded();

    void setAdapter(RecyclerView.Adapter adapter);

    void showLoading2();

    void hideLoading2();

    /**
     * Shown by the host screen; title is a status such as "error".
     */
    void showMessage(String title, String message);

    void showError(String error);

    void showContent();

    void showNetworkError();

    void showSelectFilter();

    void showNoMenu();

    /**
     * False while the network error with its retry button is showing.
     */
    boolean isViewReady();

    void selectVegTab();

    void selectNonVegTab();

    void selectAllTab();

    /**
     * enablePriceSort and disablePriceSort switch the price sort on and off, while the three apply
     * calls below choose one of its orders.
     */
    void enablePriceSort();

    void disablePriceSort();

    /**
     * All three sort calls take the same flag, so the presenter can apply any sort with or without
     * the toast.
     */
    void applyDefaultSort(boolean showToast);

    void applyLowToHighSort(boolean showToast);

    void applyHighToLowSort(boolean showToast);
}
