/*
 * Declares what the search screen offers beyond BaseView: setting the results adapter, showing,
 * saving and suggesting a query string, showing a hint, and returning its host activity.
 */
package com.ralrono.dailymenu.contract;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface SearchContract {
    interface SearchView2 extends BaseView {
        void setAdapter(RecyclerView.Adapter adapter);

        Activity getHostActivity();

        void showQuery(String query);

        void saveQuery(String query);

        void showSuggestion(String query);

        void showHint(String message);
    }
}
