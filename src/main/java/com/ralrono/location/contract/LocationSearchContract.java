/*
 * View contract between the location search screen and its presenter. Place results go through an
 * adapter, and the presenter switches the search field, progress and errors.
 */
package com.ralrono.location.contract;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface LocationSearchContract {

    /**
     * Implemented by the location search screen and driven by LocationSearchPresenter. The
     * device-location members come from BaseLocationActivity.
     */
    interface LocationSearchView extends BaseView {

        Activity getActivity();

        void setTitle(String title);

        void setPlacesAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter);

        void expandSearch();

        void closeSearch();

        void retryLoading();

        void showProgress();

        void hideProgress();

        void showError(String msg);

        void hideKeyboard();

        void requestLocation();

        void startLocationUpdates();

        void stopLocationUpdates();

        void stopLocationRequest();

        /**
         * dismissLocationPrompt closes the prompt and asks for the location again, while
         * stopLocationRequest closes it and gives up.
         */
        void dismissLocationPrompt();
    }
}
