/*
 * Drives the navigation screen through a NavigationView: it loads the signed-in user's saved
 * addresses and reacts to tapped home tiles. The constructor asks the app component to fill
 * apiService, cartStore and session, so those fields are usable only after construction.
 * fetchAddresses runs the request on an IO thread, handles the result on the main thread, and
 * keeps the subscription in a CompositeDisposable that onStop clears. handleDeepLink switches on a
 * tile's actionType to change the daily-menu date, scroll to a shop, show an alert or open a
 * browser.
 */
package com.ralrono.home.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.Shop;
import com.ralrono.dailymenu.model.Tile;
import com.ralrono.dailymenu.view.DailyMenuTab_NewDesign;
import com.ralrono.fragment.ProgressView;
import com.ralrono.drawer.DrawerContract;
import com.ralrono.location.model.AddressDetails;
import com.ralrono.location.model.AddressesResponse;
import com.ralrono.location.model.Locality;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;

public class HomePresenter implements DrawerContract.Navigation {

    private final String tag = getClass().getName();
    private NavigationView view = null;
    protected ApiService apiService;
    protected RalroNoDbHelper cartStore;
    protected AppPreferences session;
    /**
     * Holds every live request subscription so that onStop can cancel them together.
     */
    private CompositeDisposable disposables;

    public HomePresenter(NavigationView view) {
        this.view = view;
        // Injection must run before any method touches apiService, cartStore or session, which are
        // null until then.
        RalronoApp.getInstance().getAppComponent().inject(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void fetchAddresses() {

        // The request is skipped when the cart already has items or no user id is stored; both
        // cases go straight to showMessage with an empty string, the same call every other outcome
        // ends in.
        if (CartDatabase.getTotalItemCount(cartStore) > 0 || !AppUtils2.isValidText(session.getString("UserId")))
            view.showMessage("");
        else {
            ProgressView progressView = new ProgressView();
            view.showFragment(progressView);
            // Null for localitySpecific leaves that parameter out; the cast gives the null map
            // argument a HashMap type for addCommonParamsFromPrefs.
            apiService.getUserAddresses(session.getString("UserId"), null, AppUtils2.addCommonParamsFromPrefs(session, (HashMap) null, "api/users/{user_id}/addresses.json"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddressesResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            // The finishing check stops a screen that is closing from being
                            // updated after the request fails.
                            if (!view.getHostActivity().isFinishing())
                                view.showMessage("");
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registering the disposable lets onStop cancel an in-flight request
                            // before its callbacks reach the view.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(AddressesResponse response) {
                            onAddressesLoaded(response);

                        }

                        public void onAddressesLoaded(AddressesResponse response) {

                            // A failed response or a null address list changes no locality and
                            // only shows the message.
                            if (response.isSuccess() && response.addresses != null) {
                                // a single saved address becomes the selected locality
                                if (response.addresses.size() == 1) {
                                    final AddressDetails address = response.addresses.get(0).addressDetails;
                                    Locality region = response.addresses.get(0).locality;
                                    if (address != null && region != null) {
                                        // The address's coordinates, and its address and landmark
                                        // joined by a newline, overwrite the locality's values
                                        // before it is applied; with zero or several addresses
                                        // nothing is changed.
                                        region.latitude = address.latitude;
                                        region.longitude = address.longitude;
                                        region.selectedDisplayName = address.address + "\n" + address.landmark;

                                        Locality.changeLocality(region, 0, cartStore, session);
                                    }

                                    if (!view.getHostActivity().isFinishing())
                                        view.showMessage("");
                                } else {
                                    if (!view.getHostActivity().isFinishing())
                                        view.showMessage("");
                                }
                            } else {
                                if (!view.getHostActivity().isFinishing())
                                    view.showMessage("");
                            }
                        }

                    });
        }
    }

    @Override
    public void handleDeepLink(final Tile tile) {
        try {
            if (!AppUtils2.isValidText(tile.actionType)) {
                return;
            }
            switch (tile.actionType) {
                case "tab":// DailyMenu
                    try {
                        Date date = new Date();
                        // The stored daily_menu_date is read as epoch milliseconds into a Date for
                        // comparison with the tile's orderableTo.
                        date.setTime(session.getLong("daily_menu_date"));
                        final int courseId = tile.landingCourseTypeId;
                        // A non-zero comparison means orderableTo differs from the stored date, so
                        // the menu date changes; an equal date scrolls to the tile's shop instead.
                        if (AppUtils2.compareDates(tile.orderableTo, date) != 0) {
                            // With items in the cart, the date change waits for the user to
                            // confirm, and confirming empties the cart first; with an empty cart
                            // it switches at once.
                            if (CartDatabase.getTotalItemCount(cartStore) > 0) {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        CartDatabase.clearCart(cartStore);
                                        view.showTitleRes(2);
                                        view.showDateSelection(tile.orderableTo, String.valueOf(courseId));
                                    }
                                };

                                AppUtils2.showConfirmDialog(getActivity(),
                                        getActivity().getString(R.string.lbl_date_change_alert)
                                        , getActivity().getString(R.string.msg_date_change_alert), listener);
                            } else {
                                view.showTitleRes(2);
                                view.showDateSelection(tile.orderableTo, String.valueOf(courseId));
                            }
                        } else { // send storeId to dashboard
                            // If indexOfShop throws, the position stays -1; only a position above
                            // zero scrolls the menu, so index 0 and any failure leave it as it is.
                            int storePosition = -1;
                            try {
                                storePosition = Shop.indexOfShop(courseId, cartStore);
                            } catch (Exception ex) {

                            }

                            if (storePosition > 0) {
                                // A missing fragment in content_frame makes this chain throw,
                                // which the surrounding catch logs.
                                Fragment dashboardFragment = view.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.frameLayout);
                                if (dashboardFragment != null && dashboardFragment instanceof DailyMenuTab_NewDesign) {
                                    final DailyMenuTab_NewDesign dailyMenuFragment = (DailyMenuTab_NewDesign) dashboardFragment;

                                    dailyMenuFragment.setScrollPosition(storePosition, 0, true);
                                    dailyMenuFragment.hideTab(storePosition);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logError(getClass().getName(), String.valueOf(ex), ex);
                    }
                    break;

                case "webview":

                    // The alert's link is targetLink when valid, else actionName; String.valueOf
                    // turns a null into the text "null" instead of throwing.
                    view.showAlert("Link" + tile.actionName, String.valueOf(tile.displayTitle), String.valueOf(AppUtils2.isValidText(tile.targetLink) ? tile.targetLink : tile.actionName), tile.signinRequired, true);
                    break;
                case "browser":
                    // Any failure to start the activity, such as no app handling the intent, falls
                    // to the outer catch and is logged.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(tile.targetLink)));
                    getActivity().startActivity(browserIntent);
                    break;

                case "app":
                    view.showAlert(String.valueOf(tile.actionName), tile.displayTitle, "", tile.signinRequired, true);
                    break;

                default:
                    return;
            }
        } catch (Exception ex) {
            Logger.logError(tag, String.valueOf(ex.getMessage()), ex);
        }
    }

    @Override
    public void onStop() {
        // clear disposes the current subscriptions but keeps the composite usable, so a later
        // fetchAddresses can still register new ones.
        disposables.clear();
    }


    @Override
    public Activity getActivity() {
        return view.getHostActivity();
    }
}
