/*
 * Links the rate dialog to its actions: it registers itself as the view's listener, fills the view
 * from a loaded model and handles both buttons. Close and rate each send a tracking event, record
 * the outcome in AppPreferences and close the view. Rate then opens the store page for this app's
 * package.
 */
package com.ralrono.apprate.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.apprate.AppRateContract;
import com.ralrono.apprate.model.AppRateModel;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

public class AppRatePresenter implements AppRateContract.ModelListener, AppRateContract.AppRateView.ActionListener {
    private Context context;
    private AppRateContract.AppRateView view = null;

    public AppRatePresenter(AppRateContract.AppRateView view, Context context) {
        this.view = view;
        this.context = context;

        // Without this registration the dialog's clicks reach no handler, since the view drops
        // clicks when it has no listener.
        if (!hasNoView()) view.setListener(this);
    }

    @Override
    public void onCloseClicked() {
        RalronoApp.getInstance().trackEvent(context.getString(R.string.ga_screen_app_rate_dialog),
                context.getString(R.string.ga_category_button),
                context.getString(R.string.ga_action_close), "", 1L);

        // Pre-increment stores the new count. For example, a stored 2 becomes 3, and a missing key
        // becomes 1.
        int count = AppPreferences.from(context).getInt("app_rating_ignored_count", 0);
        AppPreferences.from(context).put("app_rating_ignored_count", ++count);

        if (!hasNoView()) view.closeDialog();

    }

    @Override
    public void onRateClicked() {
        // Open Play Store to rate/review the app
        AppPreferences.from(context).put("app_rating_previously_opened", true);

        RalronoApp.getInstance().trackEvent(context.getString(R.string.ga_screen_app_rate_dialog),
                context.getString(R.string.ga_category_button),
                context.getString(R.string.ga_action_play_store_open), "", 1L);

        // The dialog is dismissed before leaving the app, so it is already gone when the user
        // returns from the store.
        if (!hasNoView()) view.closeDialog();

        AppUtils2.openPlayStore(context.getPackageName(), context);
    }


    private boolean hasNoView() {
        return (view == null);
    }

    @Override
    public void onModelLoaded(AppRateModel model) {

        // Only non-empty fields are pushed, so an empty model value leaves the text or image from
        // the layout in place.
        if (!hasNoView() && model != null) {

            if (!TextUtils.isEmpty(model.image)) {
                view.showImage(model.image);
            }

            if (!TextUtils.isEmpty(model.description)) {
                view.setMessage(model.description);
            }

            if (!TextUtils.isEmpty(model.rateButtonText)) {
                view.setButtonText(model.rateButtonText);
            }
        }

        // The screen view is tracked even when there is no view or no model.
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_app_rate_dialog);

    }

}
