/*
 * Drives the daily-menu screen: on create it loads shops and banners from the API, shows the
 * banners in a pager that a timer advances, and swaps a DailyMenuShop child fragment into the
 * frame layout. A refresh fetches user settings, which can clear the cart when the server date
 * moves on and can open an order-review dialog. It then fetches upcoming orders and tracks the
 * first one, so the track-order sheet can be shown for a dispatched or delivered order. A
 * debounced search box queries an autocomplete endpoint and merges the hits with recent dish
 * searches in one list that the search adapter shares. Each RxJava subscription passes its
 * Disposable to addDisposable so the base presenter can dispose them together. prefs, api,
 * localStore and picasso are never assigned in this class and must be set before onCreate uses
 * them.
 */
package com.ralrono.dailymenu.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.adapter.BannerPagerAdapter;
import com.ralrono.dailymenu.adapter.SearchResultsAdapter;
import com.ralrono.dailymenu.model.Banner;
import com.ralrono.dailymenu.model.ComboMeal;
import com.ralrono.dailymenu.model.MenuResponse;
import com.ralrono.dailymenu.model.RecentDishSearch;
import com.ralrono.dailymenu.model.Shop;
import com.ralrono.dailymenu.model.StoreItemsResponse;
import com.ralrono.dailymenu.model.UserSettingsResponse;
import com.ralrono.dailymenu.contract.DailyMenuContract.DailyMenuView;
import com.ralrono.dailymenu.view.DailyMenuShop;
import com.ralrono.dailymenu.view.TrackOrderBottomSheetDialog;
import com.ralrono.location.view.LocationSearchActivity;
import com.ralrono.api.ApiService;
import com.ralrono.order.model.TrackedOrder;
import com.ralrono.order.model.TrackedOrderResponse;
import com.ralrono.order.model.UpcomingOrderHistoriesResponse;
import com.ralrono.orderreview.OrderReviewDialogFragment;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.DateFormats;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the listener for banner clicks, search-result clicks and the order-review
 * dialog, so those widgets call back into the methods at the end of this class.
 */
public class DailyMenuPresenter extends BasePresenter<DailyMenuView> implements
        BannerPagerAdapter.OnBannerClickListener,
        SearchResultsAdapter.ItemClickListener, OrderReviewDialogFragment.OrderReviewListener {

    /**
     * Key-value store read throughout for user id, locality names, menu date and review state;
     * checkCartDate and showSelectedLocation also write to it.
     */
    protected AppPreferences prefs;
    protected Picasso picasso;
    protected RalroNoDbHelper localStore;
    /**
     * Every network call in this class goes through this service, and each result is delivered on
     * the Android main thread.
     */
    protected ApiService api;
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getName();

    private SearchResultsAdapter itemAdapter;
    /**
     * Built by initSearchObserver; search rebuilds it when it or the observer is still null, then
     * overwrites only the "term" key for each query.
     */
    private HashMap<String, String> searchParams = null;
    /**
     * Created once and reused for every autocomplete request, so responses from overlapping
     * queries all write into searchResults in the order they arrive.
     */
    private Observer<StoreItemsResponse> searchObserver = null;

    /**
     * This exact list instance is handed to SearchResultsAdapter, so it is only cleared and
     * refilled in place; replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<RecentDishSearch> searchResults = new ArrayList<>();
    /**
     * Recent dish searches loaded by reloadCartItems, with a header row at index 0 when any exist;
     * appended after every search response.
     */
    private ArrayList<RecentDishSearch> allItems = new ArrayList<>();

    /**
     * hasTrackedOrder is true only while trackedOrder holds a dispatched or delivered order; every
     * failure path in the order-tracking chain resets it to false.
     */
    private boolean isGiftAMeal, hasTrackedOrder;
    private String selectedMealType = "";
    private BannerPagerAdapter shopAdapter = null;
    private TrackOrderBottomSheetDialog trackOrderDialog = null;

    /**
     * REQUEST_TRACK_ORDER ties the track-order sheet's result to handleActivityResult; MAX_RETRIES
     * bounds how often a failed review submission is resent.
     */
    private final int REQUEST_TRACK_ORDER = 100,MAX_RETRIES=3;

    /**
     * Kept across calls so cancelPageTimer can stop the banner rotation; startPageRotation reuses
     * it while it is not null.
     */
    private Timer pageTimer;
    /**
     * Written by the timer tick on the UI thread and by setCurrentPage, so a manual page change
     * moves where the next tick continues from.
     */
    private int currentPage;

    /**
     * Cleared at the start of every upcoming-order fetch and passed as the sheet's "data" argument
     * in showTrackOrderDialog.
     */
    private TrackedOrder trackedOrder=null;
    /**
     * The list given to BannerPagerAdapter; handleShops clears and refills this same instance so
     * the adapter sees the new banners.
     */
    private ArrayList<Banner> shopList=new ArrayList<>();

    protected DailyMenuPresenter(DailyMenuView view) {
        super(view);
    }

    /**
     * Only the second bundle is read for saved state; the first is not used. The banner adapter is
     * built before fetchShops because the shops response calls notifyDataSetChanged on it through
     * showShops.
     */
    public void onCreate(Bundle savedInstanceState, Bundle savesInstanceState){
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_daily_menu);
        if(savesInstanceState != null){
            isGiftAMeal = savesInstanceState.getBoolean("isGiftAMeal", false);
            // Bundle.getString returns null when the key is absent, and that null is passed on in
            // the DailyMenuShop arguments.
            selectedMealType = savesInstanceState.getString("selectedMealType");
        }

        shopAdapter=new BannerPagerAdapter(shopList,this, picasso,view.getHostActivity());
        view.setPageChangeListener(shopAdapter);

        fetchShops();

        view.resetFilters();
        if(isGiftAMeal){
            view.refreshList();
        }
        // Position 1 removes the first item, shows the current locality message and shakes the
        // view; position 2 removes the first item and shows the selected-date dialog; any other
        // position does nothing more.
        switch (view.getCurrentPosition()) {
            case 1:
                view.removeItemAt(0);
                updateLocationMessage(false);
                shakeView();
                break;
            case 2:
                view.removeItemAt(0);
                updateLocationMessage(true);
                break;

        }
    }

    /**
     * Loads the shake animation from the host activity's resources and hands it to the view to
     * play.
     */
    public void shakeView() {
        Animation shake = AnimationUtils.loadAnimation(view.getHostActivity(), R.anim.shake);
        view.startAnimation(shake);
    }

    /**
     * Always returns true, so the caller treats the back press as consumed after the view is
     * notified and told to retry.
     */
    public boolean handleBackPress() {
        view.notifyDataChanged();
        view.onRetry();
        return true;
    }

    /**
     * true shows a "Success" dialog naming the daily-menu date string, falling back to whatever
     * valueOrNA returns; false shows the current locality, using "selected_display_name" and
     * falling back to "name" when that text is not valid.
     */
    public void updateLocationMessage(boolean isAlterLocation) {
        String message;
        if (isAlterLocation) {
            String name = AppUtils2.valueOrNA(AppUtils2.getDailyMenuDateString(prefs));
            message = "\u00A0You have selected " + name;
            view.showErrorDialog("Success", message);
        } else {
            String location = prefs.getString("selected_display_name");
            location = !AppUtils2.isValidText(location) ? prefs.getString("name") : location;
            String formatted = view.getHostActivity().getString(R.string.msg_current_locality_intimation, location);
            view.showMessage(formatted);
        }
    }

    /**
     * Must run before reloadCartItems, search or any search response, since they all call
     * notifyDataSetChanged on itemAdapter. It also builds the search parameters, so the first
     * query does not have to.
     */
    public void setupAdapter(Bundle savedInstanceState) {
        itemAdapter = new SearchResultsAdapter(view.getHostActivity(), searchResults, this);
        view.setAdapter(itemAdapter);
        view.clearSearch();
        initSearchObserver();
    }

    /**
     * Both requests are asynchronous, so settings and order results can arrive in either order;
     * hasTrackedOrder is reset before the order chain starts so a stale order is not shown.
     */
    public void refresh() {
        fetchUserSettings();
        hasTrackedOrder=false;
        fetchUpcomingOrders();
    }

    /**
     * When the daily-menu date equals the stored current time by compareDates, the view gets the
     * today label; otherwise it gets the menu date formatted with its weekday. The view is
     * finished while "search_intro_shown" is still false.
     */
    public void updateLocality() {
        if (AppUtils2.compareDates(AppUtils2.getDailyMenuDate(prefs), AppUtils2.getCurrentTime(prefs)) == 0) {
            view.setProgressVisible(true, AppUtils2.getTodayLabel(prefs));
        } else {
            view.setProgressVisible(true, AppUtils2.formatDateWithDay(AppUtils2.getDailyMenuDate(prefs)));
        }
        showSelectedLocation();

        if (!prefs.getBoolean("search_intro_shown", false)) {
            view.finishScreen();
        }
    }

    /**
     * Skipped when checkNetworkAvailable reports no network; errors from the request are dropped
     * without any message to the user.
     */
    private void fetchUserSettings() {
        if(AppUtils2.checkNetworkAvailable(view.getHostActivity(), false)) {
            api.getUserSettings(AppUtils2.addCommonParamsFromPrefs(prefs, null, "api/v1/settings/user_settings.json"))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserSettingsResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(UserSettingsResponse response) {
                            handleUserSettings(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        void handleUserSettings(UserSettingsResponse response) {
                            try {
                                // Runs before the success check, so a server timestamp in any
                                // response still updates the stored dates and may clear the cart.
                                if(view.isAdded()) checkCartDate(response.timestamp);
                                if (response.isSuccess() && response.userSettings!=null && response.userSettings.reviewableOrder!=null) {
                                    String order = response.userSettings.reviewableOrder.orderId;

                                    // The review dialog opens only when review settings are not
                                    // "hidden", the order id is non-empty and it differs from the
                                    // stored "review_order_id". A null orderId throws inside the
                                    // try and is only logged.
                                    if(!AppSettings.getOrderReviewSettings(localStore).equalsIgnoreCase("hidden") && !order.isEmpty() && !order.equalsIgnoreCase(prefs.getString("review_order_id"))) {
                                        // Show dialog for a user to write review for last order
                                        if(view.isAdded()) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("data", response.userSettings.reviewableOrder.toJson());
                                            OrderReviewDialogFragment dialogFragment = new OrderReviewDialogFragment();
                                            dialogFragment.setArguments(bundle);
                                            dialogFragment.setListener(DailyMenuPresenter.this);
                                            // The dialog reports back through onDetailsReviewed
                                            // and onItemsReviewed below, because this presenter is
                                            // set as its listener.
                                            dialogFragment.show(view.getFragmentManager(), "OrderReviewDialogFragment");
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.logException(tag, String.valueOf(ex),ex);
                            }
                        }
                    });
        }
    }

    /**
     * Reads the saved display name, falling back to "name". A name spanning several lines with no
     * user id is replaced by "name" and saved back, so the inconsistency does not persist.
     */
    public void showSelectedLocation() {
        String location = prefs.getString("selected_display_name");
        location = !AppUtils2.isValidText(location) ? prefs.getString("name") : location;
        String id = prefs.getString("UserId");
        if (location.contains("\n") && !AppUtils2.isValidText(id)) {//for handling invalid data in inconsistency cases.
            location = prefs.getString("name");
            prefs.putString("selected_display_name", location);
        }

        // Splits on newlines into title and message. For example, "Home\nMain Street" shows title
        // "Home" and message "Main Street"; any third line is ignored.
        String[] sLoc = location.split("\n");
        if (sLoc.length > 1)
            view.showTitledMessage(sLoc[0], sLoc[1]);
        else
            view.showTitledMessage(sLoc[0], null);
    }

    /**
     * Clears trackedOrder before the request so a failed fetch never leaves an older order
     * available. With an empty "UserId" no request is made and the view falls straight back to
     * showProgress.
     */
    private void fetchUpcomingOrders() {
        trackedOrder=null;
        String userId = prefs.getString("UserId");
        if (!userId.isEmpty()) {
            HashMap<String, String> params = AppUtils2.addCommonParamsFromPrefs(prefs,null,"api/orders/order_history.json");
            // Extra filter so the order-history endpoint returns only upcoming orders.
            params.put("order_history_type", "upcoming");

            api.getOrderHistory(params)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpcomingOrderHistoriesResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(UpcomingOrderHistoriesResponse response) {
                            handleUpcomingOrders(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // isAdded guards against touching a view whose fragment has already
                            // been detached when the error arrives.
                            if(view.isAdded()) {
                                hasTrackedOrder=false;
                                view.showProgress();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        void handleUpcomingOrders(UpcomingOrderHistoriesResponse response) {
                            if(view.isAdded()) {
                                try {
                                    if (response.isSuccess() && response.upcomingOrderHistories != null && !response.upcomingOrderHistories.isEmpty()) {
                                        // Only the first upcoming order is tracked; any others in
                                        // the list are ignored.
                                        trackOrder(response.upcomingOrderHistories.get(0).id);
                                    } else {
                                        view.showProgress();
                                    }
                                } catch (Exception ex) {
                                    hasTrackedOrder=false;
                                    Logger.logException(tag, String.valueOf(ex.getMessage()), ex);
                                    view.showProgress();
                                }
                            }
                        }
                    });
        } else {
            hasTrackedOrder=false;
            view.showProgress();
        }
    }

    /**
     * Fetches the order's live status. Only "dispatched" or "delivered", matched
     * case-insensitively after lowercasing, keeps hasTrackedOrder true and shows the content.
     * Every other status, an unsuccessful response or an exception resets the flag and shows
     * progress.
     */
    private void trackOrder(final String orderId) {
        api.trackOrder(orderId,AppUtils2.addCommonParamsFromPrefs(prefs,null,"api/orders/{order_id}/track_order.json"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<TrackedOrderResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(TrackedOrderResponse response) {
                        handleTrackOrderResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view.isAdded()) {
                            hasTrackedOrder=false;
                            view.showProgress();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    void handleTrackOrderResponse(TrackedOrderResponse response) {
                        if(view.isAdded()) {
                            try {
                                if (response.isSuccess() && response.order!=null) {
                                    hasTrackedOrder = true;
                                    TrackedOrder order = response.order;
                                    // A null orderStatus throws here and is handled by the catch
                                    // below as a failed track.
                                    switch (order.orderStatus.toLowerCase()){
                                        case "dispatched":
                                        case "delivered":
                                            // Keeps a copy of the order with its id stored in
                                            // note, because trackedOrder is what the track-order
                                            // sheet receives.
                                            trackedOrder=new TrackedOrder(order);
                                            trackedOrder.note = orderId;
                                            view.showContent();
                                            break;
                                        default:
                                            hasTrackedOrder=false;
                                            view.showProgress();
                                            break;
                                    }
                                } else {
                                    hasTrackedOrder=false;
                                    view.showProgress();
                                }
                            } catch (Exception ex) {
                                hasTrackedOrder=false;
                                Logger.logException(tag, String.valueOf(ex), ex);
                                view.showProgress();
                            }
                        }
                    }
                });
    }

    /**
     * Reloads recent dish searches from the local store into allItems and shows them as the
     * current result list. If loading throws, the stored searches are deleted so the next load
     * starts clean. Always returns true, so the menu item click counts as handled.
     */
    public boolean reloadCartItems(MenuItem item) {
        try {
            allItems.clear();
            allItems.addAll(RecentDishSearch.getRecentDishSearches(localStore));
        } catch (Exception ex) {
            allItems.clear();
            RecentDishSearch.clearRecentDishSearches(localStore);
        }

        if (!allItems.isEmpty()) {
            // Header row of type 4 goes first only when recent searches exist. For example, three
            // stored searches give four rows, and none give an empty list without a header.
            allItems.add(0,new RecentDishSearch("", "", "", "", 4));
        }

        searchResults.clear();
        searchResults.addAll(allItems);

        itemAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Does nothing in gift-a-meal mode. With banners present, it disables focus and clicks on the
     * selected radio once per banner, checks item 0, refreshes the pager and starts rotation. With
     * no banners it asks the view to refresh its list instead.
     */
    private void showShops() {
        if (!isGiftAMeal){
            view.hideProgress();

            int size= shopList.size();
            if(size>0) {
                for (int index = 0; index < size; index++) {
                    RadioButton rb = view.getSelectedRadio();
                    rb.setFocusable(false);
                    rb.setClickable(false);
                    rb.setFocusableInTouchMode(false);
                    view.setRadioSelected(rb);
                }
                view.setItemChecked(0,true);
                view.showEmptyState();
                shopAdapter.notifyDataSetChanged();

                // Advances the banner pager every 8000 ms, with the first tick running straight
                // away.
                startPageRotation(view.getHostActivity(),8000);
            }else{
                view.refreshList();
            }
        }
    }

    /**
     * Resets currentPage to 0 and schedules a tick at once and then every rotationInterval ms.
     * java.util.Timer runs ticks on its own thread, so each tick posts its work to the UI thread
     * before touching the view.
     */
    private void startPageRotation(final Activity activity,long rotationInterval) {
        if (pageTimer ==null) {
            pageTimer =new Timer();
        }
        currentPage=0;
        pageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is false only on page 0.
                        view.setTabVisible(currentPage, currentPage !=0 );
                        // Wraps after the last banner. With 3 banners the pages go 0, 1, 2, 0, and
                        // so on. With 0 or 1 banners, currentPage is already at or past size minus
                        // 1, so it stays at 0.
                        if(currentPage>=shopList.size()-1){
                            currentPage=0;
                        }else{
                            currentPage++;
                        }
                    }
                });
            }
        }, 0, rotationInterval);

    }

    /**
     * Always returns true, so the menu click counts as handled after the view checks its search
     * field.
     */
    public boolean openSearchView(MenuItem item) {
        view.isSearchEmpty();
        return true;
    }

    public void onViewClick(View view) {
        this.view.isSearchEmpty();
    }

    public void clearSearchList() {
        searchResults.clear();
    }

    /**
     * Emits the query text only after 700 ms without typing and moves delivery to the main thread,
     * so search and adapter updates run on the UI thread without a request per keystroke.
     */
    public void bindSearchView(SearchView searchView) {
        com.jakewharton.rxbinding2.support.v7.widget.RxSearchView.queryTextChanges(searchView).debounce(700, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CharSequence query) {
                        onQueryChanged(query);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    void onQueryChanged(CharSequence query) {
                        search(query.toString());
                    }
                });
    }

    public void resetSearchList() {
        searchResults.clear();
    }

    /**
     * Only REQUEST_TRACK_ORDER is handled. A cancelled sheet shows the content again; RESULT_OK
     * shows the error text only while hasTrackedOrder is true; other codes do nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TRACK_ORDER:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        view.showContent();
                        break;
                    case Activity.RESULT_OK:
                        if(hasTrackedOrder){
                            view.showError(AppUtils2.getErrorText());
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Resets the screen: checks the search state, shows progress, dismisses any open dialog and
     * scrolls to the top.
     */
    public void refreshAll() {
        view.isSearchEmpty();
        view.showProgress();
        view.dismissDialog();
        view.scrollToTop();
    }

    /**
     * Queries of two or more characters hit the autocomplete endpoint, an empty query restores the
     * recent searches, and a one-character query changes nothing. For example, "p" leaves the list
     * as it is and "pa" sends a request with term "pa".
     */
    private void search(String search) {
        if (search.length() >= 2) {
            if (searchParams == null || searchObserver == null) {
                initSearchObserver();
            }
            // Overwrites the previous term in the shared map, so the other parameters built by
            // initSearchObserver are reused unchanged.
            searchParams.put("term",search);

            RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                    view.getHostActivity().getString(R.string.ga_category_search),
                    view.getHostActivity().getString(R.string.ga_action_search), search, 1L);
            api.autocompleteStoreItems(searchParams)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(searchObserver);

        } else if (search.isEmpty()) {
            searchResults.clear();
            searchResults.addAll(allItems);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The observer is created only once, but the parameters are rebuilt on every call so they pick
     * up the current menu date and "parent_id". If building them throws, a bare map with an empty
     * term is used instead.
     */
    private void initSearchObserver() {
        if(searchObserver==null){
            searchObserver = new Observer<StoreItemsResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(StoreItemsResponse searchResponse) {
                    handleSearchResults(searchResponse);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }

                void handleSearchResults(StoreItemsResponse searchResponse) {
                    if (view.isAdded()) {
                        try {
                            searchResults.clear();
                            // A null status throws here, and the catch below clears the results,
                            // so only recent searches remain visible.
                            if (searchResponse.status.equalsIgnoreCase("success")) {
                                List<RecentDishSearch> ranks = searchResponse.storeItems;
                                // Marker row of type 3 when there are no hits and type 1 before
                                // real hits. For example, 5 hits give 6 result rows followed by
                                // the recent searches.
                                if (ranks.isEmpty()) {
                                    ranks.add(0,new RecentDishSearch("", "", "", "", 3));
                                } else {
                                    ranks.add(0,new RecentDishSearch("", "", "", "", 1));
                                }
                                searchResults.addAll(ranks);
                            }
                        } catch (Exception ex) {
                            searchResults.clear();
                        }
                        // Recent searches are appended after every response, including failed
                        // ones, so the user still sees them below any hits.
                        searchResults.addAll(allItems);
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
        try {
            searchParams =AppUtils2.addCommonParamsFromPrefs(prefs,null,"api/v1/store_items/autocomplete.json");
            searchParams.put("menu_date", AppUtils2.getDailyMenuDateString(prefs));
            searchParams.put("parent_locality_id", prefs.getString("parent_id"));
        } catch(Exception ex) {
            searchParams =AppUtils2.addCommonParamsFromPrefs(prefs,null,"api/v1/store_items/autocomplete.json");
            searchParams.put("term", "");
        }
    }

    /**
     * A null timestamp blanks "today". Otherwise the server time is saved as "today" and as the
     * current time. If the cart was last synced before that time, the cart is cleared, the menu
     * date moves to the server date and the host's pre-order day count is blanked. Failures in the
     * cart check are only logged.
     */
    private void checkCartDate(Date timestamp) {
        if (timestamp != null) {
            prefs.putString("today", DateFormats.DATE_FORMAT.format(timestamp));
            AppUtils2.setCurrentTime(timestamp, prefs);

            try {
                Date lastSynced = CartDatabase.getLatestTimeStamp(localStore,prefs);

                // A negative compareDates result here means the cart's latest timestamp is earlier
                // than the server timestamp.
                if (AppUtils2.compareDates(lastSynced, timestamp) < 0) {
                    CartDatabase.clearCart(localStore);
                    AppUtils2.setDailyMenuDate(timestamp, prefs);

                    if(view.getHostActivity() instanceof HomeActivity){
                       ((HomeActivity) view.getHostActivity()).setPreOrderDayCount("");
                    }
                }
            } catch (Exception ex) {
                Logger.logError(tag,String.valueOf(ex.getMessage()));
            }
        } else {
            prefs.putString("today", "");
        }
    }

    /**
     * Disposes the subscriptions registered through addDisposable, stopping pending responses from
     * reaching the view.
     */
    public void reloadMenu() {
        dispose();
    }

    /**
     * Nulls the field after cancelling because a cancelled java.util.Timer cannot schedule new
     * tasks; the next startPageRotation then creates a new one.
     */
    public void cancelPageTimer() {
        if(pageTimer !=null){
            pageTimer.cancel();
            pageTimer =null;
        }
    }

    /**
     * Acts only when hosted by HomeActivity. It stores the tapped item as a recent search,
     * deleting all stored searches if saving throws, then opens the dish by its formatted slug.
     */
    @Override
    public void onItemClick(RecentDishSearch item) {
        if (view.getHostActivity() instanceof HomeActivity) {
            try {
                RecentDishSearch.saveRecentDishSearch(item, localStore);
            } catch (Exception ex) {
                searchResults.clear();
                RecentDishSearch.clearRecentDishSearches(localStore);
            }
            ((HomeActivity) view.getHostActivity()).openDish(AppUtils2.formatSlug(item.slug));
        }
    }

    /**
     * Shows nothing unless an order is being tracked. The sheet instance is reused but gets fresh
     * arguments each time. Its target fragment and REQUEST_TRACK_ORDER route its result to
     * handleActivityResult.
     */
    public void showTrackOrderDialog() {
        if (hasTrackedOrder) {
            view.showProgress();
            if (trackOrderDialog == null)
                trackOrderDialog = new TrackOrderBottomSheetDialog();

            trackOrderDialog.setTargetFragment(view.getCurrentFragment(), REQUEST_TRACK_ORDER);
            Bundle args = new Bundle();
            args.putParcelable("data", trackedOrder);
            trackOrderDialog.setArguments(args);
            trackOrderDialog.show(view.getFragmentManager(), "track_order");
        }
    }

    /**
     * validateCart status 1 opens the cart screen with request code 109 and logs the click events.
     * -7 shows the empty-cart message, -9 shows the incomplete-combo message with
     * "extra_items_in_combo", and any other status shows the common error.
     */
    public void openCart(){
        int status = CartDatabase.validateCart(localStore, prefs);
        if ((status == 1)) {
            Intent intent = new Intent(view.getHostActivity(), QuickView.class);
            intent.putExtra("QuickView", 109);
            intent.putExtra("isGiftAMeal", isGiftAMeal);
            view.getHostActivity().startActivityForResult(intent, 109);
            RalronoApp.getInstance().trackEvent("DailyMenu",
                    "btn_click", "cart_click", "goto cart", 1L);
            RalronoApp.getInstance().trackWebEngageEvent("DailyMenu", "cart_click", new HashMap<String, Object>());
            RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_cart_click);

        } else if (status == -7) {
            AppUtils2.showErrorDialogWithFinish(view.getHostActivity().getString(R.string.msg_cart_empty), view.getHostActivity(), false);
        } else if (status == -9) {
            AppUtils2.showErrorDialogWithFinish(view.getHostActivity().getString(R.string.msg_incomplete_combo, prefs.getInt("extra_items_in_combo")), view.getHostActivity(), false);
        } else {
            AppUtils2.showErrorDialogWithFinish(view.getHostActivity().getString(R.string.common_error_msg), view.getHostActivity(), false);
        }

    }

    /**
     * Started for result with request code 12, so the host activity, not this presenter, receives
     * the chosen location.
     */
    public void openLocationSearch() {
        Intent searchIntent = new Intent(view.getHostActivity(), LocationSearchActivity.class);
        searchIntent.putExtra("HeaderTitle", (String) view.getHostActivity().getString(R.string.lbl_select_location));
        searchIntent.putExtra("isGiftAMeal", isGiftAMeal);
        view.getHostActivity().startActivityForResult(searchIntent, 12);
    }

    /**
     * Keeps the rotation counter in step with a manual page change, so the next timer tick
     * continues from the page the user moved to.
     */
    public void setCurrentPage(int page) {
        currentPage=page;
        view.setCurrentPosition(page);
    }

    /**
     * Details go through the skip path, which posts to the same review endpoint as onItemsReviewed
     * and differs only in its log message.
     */
    @Override
    public void onDetailsReviewed(String orderId,JsonObject details) {
        details=AppUtils2.addCommonGsonParamsFromPrefs(prefs,details,"api/orders/{order_id}/submit_order_review.json");
        skipReviewWithRetry(orderId,details,0);
    }

    @Override
    public void onItemsReviewed(String orderId,JsonObject items) {
        items=AppUtils2.addCommonGsonParamsFromPrefs(prefs,items,"api/orders/{order_id}/submit_order_review.json");
        submitReviewWithRetry(orderId,items,0);
    }

    /**
     * Only IOException failures are retried, 2 s apart. counter starts at 0 and retries while it
     * is at most MAX_RETRIES, so with 3 that allows 4 retries and 5 attempts in all. Other errors
     * are dropped.
     */
    private void submitReviewWithRetry(final String orderId,final JsonObject options,final int counter){
        api.submitOrderReview(orderId,options)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        onReviewSubmitted(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if(e instanceof IOException && counter<=MAX_RETRIES){
                                // new Handler() binds to the current thread's looper, which is the
                                // main thread because results are observed on
                                // AndroidSchedulers.mainThread().
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitReviewWithRetry(orderId,options,counter+1);
                                    }
                                },2000);
                            }
                        } catch (Exception ex) {
                            Logger.logException(tag, String.valueOf(ex),ex);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    void onReviewSubmitted(ApiResponse response) {
                        Logger.logDebug(tag,"submit order-review success");
                    }
                });
    }
    /**
     * Same retry policy as submitReviewWithRetry: IOException only, 2 s apart, while counter is at
     * most MAX_RETRIES.
     */
    private void skipReviewWithRetry(final String orderId,final JsonObject options,final int counter){
        api.submitOrderReview(orderId,options)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        onReviewSkipped(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if(e instanceof IOException && counter<=MAX_RETRIES){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        skipReviewWithRetry(orderId,options,counter+1);
                                    }
                                },2000);
                            }
                        } catch (Exception ex) {
                            Logger.logException(tag, String.valueOf(ex),ex);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    void onReviewSkipped(ApiResponse response) {
                        Logger.logDebug(tag,"skip order-review success");
                    }
                });
    }

    /**
     * Hides the content while the request runs. The request carries the daily-menu date, and a
     * network error opens the retry dialog.
     */
    private void fetchShops() {
        view.hideContent();
        HashMap<String, String> params;
        params =AppUtils2.addCommonParamsFromPrefs(prefs,null,"api/v1/shops/shops_new.json");
        params.put("menu_date", AppUtils2.getDailyMenuDateString(prefs));

        api.getShopsNew(params).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<MenuResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(MenuResponse response) {
                        handleShops(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view.isAdded()) {
                            view.scrollToTop();
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    // On success it stores the pre-order count and combo meals, refills the
                    // banners, saves the shops and loads a DailyMenuShop fragment with the meal
                    // type and gift flag. Error codes PL_404 or L_404 restart MainActivity; any
                    // other failure shows the server message.
                    void handleShops(MenuResponse response) {
                        if (view.isAdded()) {
                            view.scrollToTop();
                        }
                        if (response.isSuccess()) {
                            // Saved before the isAdded check, so the count persists even when the
                            // fragment has already been detached.
                            prefs.putInt("predaycount", response.preOrderDayCount);
                            if (view.isAdded() && view.getHostActivity() != null && view.getHostActivity() instanceof HomeActivity)
                                ((HomeActivity) view.getHostActivity()).setPreOrderDayCount(response.preOrderDayCount);
                            if (response.comboMeals != null && !response.comboMeals.isEmpty())
                                ComboMeal.saveComboMeals(localStore, response.comboMeals);

                            // Cleared even when detached, but refilled only while the view is
                            // added.
                            shopList.clear();
                            if (view.isAdded()){
                                if(response.banners!=null) {
                                    shopList.addAll(response.banners);
                                }

                                showShops();

                                Shop.saveShops(response.shops, localStore);


                                Fragment shops = new DailyMenuShop();
                                Bundle bundle = new Bundle();
                                bundle.putString("selectedMealType", selectedMealType);
                                bundle.putBoolean("isGiftAMeal", isGiftAMeal);
                                shops.setArguments(bundle);
                                try {
                                    // Replaces the frame content and adds it to the back stack.
                                    // commit throws IllegalStateException once the host has saved
                                    // its state, so that case is caught and logged rather than
                                    // crashing.
                                    view.getChildFragmentManager().beginTransaction()
                                            .replace(R.id.frameLayout, shops).addToBackStack(DailyMenuShop.class.getName()).commit();
                                } catch (IllegalStateException e) {
                                     Logger.logException(tag, String.valueOf(e.getMessage()), e);
                                }
                                try {
                                    if (AppUtils2.isValidText(response.soldOutScheduleMsg))
                                        AppUtils2.showErrorDialog(response.soldOutScheduleMsg, view.getHostActivity());
                                } catch (Exception e) {
                                    Logger.logException(tag,  String.valueOf(e),e);
                                }
                            }
                        }
                        else if (view.isAdded() && response.errorCode != null && (response.errorCode.equalsIgnoreCase("PL_404") || response.errorCode.equalsIgnoreCase("L_404"))) {
                            Intent intent = new Intent(view.getHostActivity(), MainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so the user cannot
                            // return to this screen after the locality error.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            view.getHostActivity().startActivity(intent);
                            view.getHostActivity().finish();
                        } else if (view.isAdded()) {
                            AppUtils2.showErrorDialogWithFinish(response.message, view.getHostActivity(), false);
                        }
                    }
                });
    }

    /**
     * Retry calls fetchShops again, which hides the content and repeats the request; Close
     * finishes the host activity.
     */
    private void showNetworkError() {
        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchShops();
            }
        };

        DialogInterface.OnClickListener cancel= new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.getHostActivity().finish();
            }
        };

        AppUtils2.showCustomDialog(view.getHostActivity(), null, view.getHostActivity().getString(R.string.MSG_INTENET_ERROR),
                retry, cancel, view.getHostActivity().getString(R.string.button_retry), view.getHostActivity().getString(R.string.button_close));
    }

    /**
     * Passes the tapped banner straight to the view to show its dish details.
     */
    @Override
    public void onBannerClick(Banner banner){
        view.showDishDetails(banner);
    }
}
