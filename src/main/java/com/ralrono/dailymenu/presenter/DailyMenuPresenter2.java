/*
 * Drives a daily menu list screen. Store items, display rows and tiles live in lists handed once
 * to a DailyMenuAdapter2 and later refilled in place; initialize shows cached items from the local
 * database, and a store-items API call always follows to refresh them. Each successful response is
 * written back to the cache and passed through updateCart, which syncs cart counts into the items,
 * can zero sold-out or inactive cart entries, refreshes the adapter's filter and reapplies the
 * saved veg and price-sort choices. Adapter callbacks route add and remove taps into CartDatabase
 * with analytics, open the dish page, and turn tile taps into tab actions on HomeActivity,
 * sometimes after a bounded date pick. initialize must run first, because it creates the adapter
 * that nearly every other method dereferences.
 */
package com.ralrono.dailymenu.presenter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.DatePicker;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.adapter.DailyMenuAdapter2;
import com.ralrono.dailymenu.adapter.MultiFlavourAdapter;
import com.ralrono.dailymenu.contract.menu2.DailyMenuView2;
import com.ralrono.dailymenu.model.HomeResponse;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.dailymenu.model.Tile;
import com.ralrono.dailymenu.model.UserWishlist;
import com.ralrono.fragment.DatePickerFragment;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DailyMenuPresenter2 extends BasePresenter<DailyMenuView2>
        implements DailyMenuAdapter2.DishActionListener,
        DailyMenuAdapter2.MenuStateListener,
        MultiFlavourAdapter.MultiFlavourActionListener {

    /**
     * These collaborators are never assigned in this class but are read from initialize onward, so
     * they must be set before initialize is called.
     */
    protected ApiService apiService;
    protected AppPreferences preferences;
    protected RalroNoDbHelper cartStorage;
    protected Picasso picasso;

    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    private final String tag = getClass().getName();

    /**
     * Store id from the "data" extra, kept as a string. loadItems and handleResponse parse it with
     * Integer.parseInt and fall into their catch blocks if it is null or not numeric.
     */
    private String storeIdArg;
    /**
     * Set by initialize so that the first onResume does not fetch again; initialize has already
     * started a fetch.
     */
    private boolean firstLoad = false;
    private boolean isGiftAMeal = false;

    /**
     * Null until initialize creates it; loadItems, updateCart and the fetch callbacks all
     * dereference it.
     */
    private DailyMenuAdapter2 adapter = null;
    /**
     * Recomputed on every checkCartItems pass. It is true while any scanned food item has
     * courseEnabled set, and price sorting is then disabled.
     */
    private boolean hasCourseItems = false;

    /**
     * initialize gives these three lists to the adapter by reference. They are cleared and
     * refilled in place and must never be reassigned, or the adapter would go on reading the old
     * lists.
     */
    private ArrayList<Object> displayItems = new ArrayList<>();
    private ArrayList<StoreItem> storeItems = new ArrayList<>();
    private ArrayList<Tile> menuModels = new ArrayList<>();
    /**
     * Null when the adapter is built. handleResponse replaces it and writes the new value to
     * adapter.footerItem as well, because the adapter holds its own reference.
     */
    private UserWishlist menuInfo = null;

    /**
     * Replaced in initialize by the date read from preferences. Cart additions are stored with it,
     * and the cache timestamp is compared against it.
     */
    private Date selectedDate = new Date();
    /**
     * Bounds of the last tapped tile's orderable range. onDidNotLikeClicked formats them with
     * ApiKeys.dateFormat, and the date listener parses them again.
     */
    private String minDate, maxDate;

    /**
     * Tile whose date picker is open; its landingCourseTypeId goes into the tab action once a date
     * is accepted.
     */
    private Tile pendingTab;

    /**
     * Receives the picker's choice, rejects dates outside minDate..maxDate, and turns an accepted
     * date into a tab action on HomeActivity.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

                    try {
                        if (picker.isShown()) {

                            // The chosen day and both bounds are truncated to the start of the
                            // day, so only calendar days are compared. Picking the minDate day
                            // itself passes, because midnight is not before midnight.
                            Calendar selectedDate = Calendar.getInstance();
                            selectedDate.set(year, monthOfYear, dayOfMonth);
                            selectedDate.set(Calendar.HOUR_OF_DAY, selectedDate.getMinimum(Calendar.HOUR_OF_DAY));
                            selectedDate.set(Calendar.MINUTE, selectedDate.getMinimum(Calendar.MINUTE));
                            selectedDate.set(Calendar.SECOND, selectedDate.getMinimum(Calendar.SECOND));
                            selectedDate.set(Calendar.MILLISECOND, selectedDate.getMinimum(Calendar.MILLISECOND));

                            Calendar orderableFrom = Calendar.getInstance();
                            orderableFrom.setTime(AppUtils2.parseDate(minDate).getTime());
                            orderableFrom.set(Calendar.HOUR_OF_DAY, orderableFrom.getMinimum(Calendar.HOUR_OF_DAY));
                            orderableFrom.set(Calendar.MINUTE, orderableFrom.getMinimum(Calendar.MINUTE));
                            orderableFrom.set(Calendar.SECOND, orderableFrom.getMinimum(Calendar.SECOND));
                            orderableFrom.set(Calendar.MILLISECOND, orderableFrom.getMinimum(Calendar.MILLISECOND));

                            // A pick outside the range returns silently, with no feedback.
                            if (selectedDate.before(orderableFrom)) return;

                            Calendar orderableTo = Calendar.getInstance();
                            orderableTo.setTime(AppUtils2.parseDate(maxDate).getTime());
                            orderableTo.set(Calendar.HOUR_OF_DAY, orderableTo.getMinimum(Calendar.HOUR_OF_DAY));
                            orderableTo.set(Calendar.MINUTE, orderableTo.getMinimum(Calendar.MINUTE));
                            orderableTo.set(Calendar.SECOND, orderableTo.getMinimum(Calendar.SECOND));
                            orderableTo.set(Calendar.MILLISECOND, orderableTo.getMinimum(Calendar.MILLISECOND));

                            if (selectedDate.after(orderableTo)) return;

                            // monthOfYear is zero-based, so 1 is added and single digits get a
                            // leading zero: monthOfYear 8 gives "09" and 9 gives "10"; dayOfMonth
                            // 5 gives "05".
                            String formattedMonth = monthOfYear >= 9 ?
                                    String.valueOf((monthOfYear + 1)) :
                                    "0" + String.valueOf((monthOfYear + 1));
                            String formattedDate = dayOfMonth > 9 ? String.valueOf(dayOfMonth) :
                                    "0" + String.valueOf(dayOfMonth);

                            JSONObject tabData = new JSONObject();
                            tabData.put("action_type", "tab");
                            tabData.put("action_id", pendingTab.landingCourseTypeId);
                            tabData.put("date_change", true);
                            // The date text comes from the R.string.date_string format, filled
                            // with year, month and day in that order.
                            tabData.put("date", String.format(view.getHostActivity().getString(R.string.date_string),
                                    year, formattedMonth, formattedDate));

                            ((HomeActivity) view.getHostActivity()).handleTabAction(tabData);
                        }
                    } catch (Exception e) {
                        // Any failure above is only logged and the choice is dropped; examples are
                        // an unparsable bound, a null pendingTab or a host that is not
                        // HomeActivity.
                        Logger.logError(tag, String.valueOf(e.getMessage()), e);
                    }
                }
            };

    protected DailyMenuPresenter2(DailyMenuView2 view) {
        super(view);
    }

    /**
     * Skips the cache read, so storeItems is emptied and the screen waits on the network fetch.
     */
    public void reload() {
        loadItems(false);
    }

    /**
     * With executeOnly true, the cached items for the store and selectedDate are read first. If
     * any exist, the list shows at once, synced with the cart, and the network fetch still
     * follows. Example: 12 cached items appear immediately via updateCart(false); with 0 cached
     * items the loader stays up until the response arrives.
     */
    private void loadItems(boolean executeOnly) {
        // adapter.loading stays true until a result or an error arrives.
        adapter.loading = true;
        view.showLoading2();

        try {
            // The id is parsed before the cache read, so a bad id skips the read; the catch also
            // clears anything added in part.
            int storeId = Integer.parseInt(storeIdArg);
            storeItems.clear();

            if (executeOnly) {
                storeItems.addAll(StoreItem.getStoreItems(storeId, selectedDate.getTime(),
                        cartStorage));
            }
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e), e);
            storeItems.clear();
        }

        if (storeItems.isEmpty()) {
            fetchStoreItems(storeIdArg);
        } else {
            view.hideLoading2();
            adapter.loading = false;
            view.showContent();

            // Passes false: counts are copied from the cart, but sold-out entries are not zeroed
            // until the fresh response calls updateCart(true).
            updateCart(false);
            // The fetch sends storeItems.size() at call time as its last argument: here the cached
            // count, and 0 on the reload path.
            fetchStoreItems(storeIdArg);
        }
    }

    /**
     * Cart counts are copied into the items before refreshList, so the adapter filters rows with
     * current quantities. Does nothing while the view is not ready.
     */
    public void updateCart(boolean updated) {
        if (view.isViewReady()) {
            List<String> disabled = checkCartItems(updated);

            refreshList();

            // The badge and message appear only on a HomeActivity host. One name uses the message
            // that includes it; two or more use the generic sold-out message.
            if (disabled.size() > 0 && view.getHostActivity() instanceof HomeActivity) {
                ((HomeActivity) view.getHostActivity()).updateCartBadge();
                String msg = disabled.size() == 1 ? view.getHostActivity().getString(R.string.msg_cart_item_sold_out,
                        disabled.get(0)) : view.getHostActivity().getString(R.string.msg_cart_items_sold_out);
                view.showMessage("error", msg);
            }

            // refresh false updates only the stored choice and the selected tab: no analytics
            // event and no second refresh, since refreshList already ran above.
            applyFilter(preferences.getString("filterVegOnly").trim(), false);

            // If any item is course-enabled, the sort control is disabled and no price sort is
            // applied.
            if (hasCourseItems) {
                view.disablePriceSort();
            } else {
                view.enablePriceSort();
                applySort(false);
            }
        }
    }

    /**
     * Resets per-screen state and reads the menu date from preferences. It then creates the
     * adapter over the shared lists, with this presenter as all three listeners, and starts the
     * cached load. With null extras, storeIdArg keeps its previous value, which is null on first
     * use.
     */
    public void initialize(Bundle savedInstance, Bundle extras) {
        firstLoad = true;
        isGiftAMeal = false;
        selectedDate = AppUtils2.getDailyMenuDate(preferences);

        if (extras != null) {
            isGiftAMeal = extras.getBoolean("isGiftAMeal");
            storeIdArg = extras.getString("data");
        }

        adapter = new DailyMenuAdapter2(view.getHostActivity(),
                storeItems, displayItems, menuModels, menuInfo,
                this, this, this, picasso, cartStorage);
        view.setAdapter(adapter);

        loadItems(true);
    }

    /**
     * The first resume after initialize only clears firstLoad, and later resumes refetch. When the
     * view is not ready, the stored filter and sort are pushed to the view without refreshing the
     * list.
     */
    public void onResume() {
        try {
            if (view.isViewReady()) {
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    fetchStoreItems(storeIdArg);
                }
            } else {
                applyFilter(preferences.getString("filterVegOnly").trim(), false);
                applySort(false);
            }
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Builds the common request parameters and sends the menu date string read from preferences,
     * not selectedDate. The call runs on the io scheduler and results arrive on the Android main
     * thread.
     */
    private void fetchStoreItems(final String storeId) {

        HashMap<String, String> params = new HashMap<>();
        params = AppUtils2.addCommonParamsFromPrefs(preferences, params, "api/v1/store_items.json");

        apiService.getStoreItems(params, AppUtils2.getDailyMenuDateString(preferences), storeId, String.valueOf(storeItems.size()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Hands the subscription to addDisposable, the counterpart of the
                        // dispose() call in resetFilter.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResponse((HomeResponse) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Ignored once the fragment is no longer added, so a late error touches no
                        // views.
                        if (view.isAdded()) {
                            view.hideLoading2();
                            adapter.loading = false;

                            // Clears only the displayed rows; storeItems keeps its previous
                            // contents.
                            displayItems.clear();
                            adapter.notifyDataSetChanged();

                            view.showNetworkError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Only a successful response changes data. A failed one shows its message, and
                    // String.valueOf turns a missing message into "null".
                    public void handleResponse(HomeResponse response) {
                        if (view.isAdded()) {
                            view.hideLoading2();

                            if (response.isSuccess()) {
                                try {
                                    int id = Integer.parseInt(storeId);
                                    // A positive timestamp means items for this store are already
                                    // cached. The cache is overwritten, with the server timestamp,
                                    // when compareDates finds the cached date differs from
                                    // selectedDate or the server sets storeItemUpdated; otherwise
                                    // it is left alone. With no cache, the items are saved under
                                    // selectedDate's time. Example: a cache from an earlier day
                                    // against today's selectedDate gives a non-zero comparison, so
                                    // the cache is rewritten.
                                    long timestamp = StoreItem.getStoreItemsTimestamp(id, cartStorage);

                                    if (timestamp > 0) {
                                        Date cachedDate = new Date();
                                        cachedDate.setTime(timestamp);

                                        if (AppUtils2.compareDates(cachedDate, selectedDate) != 0 ||
                                                response.storeItemUpdated) {
                                            StoreItem.saveStoreItems(response.storeItems, id,
                                                    response.timestamp.getTime(), cartStorage);
                                        }
                                    } else {
                                        StoreItem.saveStoreItems(response.storeItems, id,
                                                selectedDate.getTime(), cartStorage);
                                    }

                                    // The lists are refilled in place for the adapter; a null
                                    // array in the response leaves its list empty.
                                    storeItems.clear();

                                    if (response.storeItems != null) {
                                        storeItems.addAll(response.storeItems);
                                    }

                                    menuModels.clear();

                                    if (response.tileItems != null) {
                                        menuModels.addAll(response.tileItems);
                                    }

                                    // The adapter was given the null menuInfo at construction, so
                                    // the new wishlist is assigned to its footerItem directly.
                                    adapter.footerItem = menuInfo = new UserWishlist(response.userWishlist);
                                    adapter.loading = false;

                                    // Passing true lets checkCartItems zero cart entries for items
                                    // the fresh data marks inactive or sold out.
                                    updateCart(true);
                                } catch (Exception e) {
                                    // A failure above may leave the lists partly replaced. The
                                    // error is logged and the loading flag cleared, and updateCart
                                    // is not called.
                                    Logger.logError(tag, String.valueOf(e), e);
                                    adapter.loading = false;
                                }
                            } else {
                                adapter.loading = false;
                                view.showError(String.valueOf(response.message));
                            }
                        }
                    }
                });
    }

    /**
     * Copies cart quantities into storeItems and returns the names of items zeroed in the cart.
     * Each single item, and each item inside a multiStoreItem, takes the count of the first cart
     * entry with the same foodItem.id; unmatched items get 0. When updated is true, a matched item
     * with a positive cart count that is inactive or soldOut is set to 0, written back via
     * CartDatabase.updateItem and named in the result. Example: the cart holds id 5 with count 2
     * and item 5 is soldOut, so it becomes 0 and its name is returned.
     */
    private List<String> checkCartItems(boolean updated) {
        List<String> disabled = new ArrayList<>();
        boolean isAvailable;

        ArrayList<CartItemNew> cartItems = CartDatabase.getCartItems(cartStorage);
        // Reset before the scan; once any food item has courseEnabled set, the flag stays true for
        // the rest of the pass.
        hasCourseItems = false;

        if (!cartItems.isEmpty()) {
            for (StoreItem storeItem : storeItems) {
                // The try wraps each store item, so a failure on one, such as a null foodItem
                // inside a multiStoreItem, is logged. The loop then moves to the next store item,
                // and the rest of that group goes unvisited.
                try {
                    if (storeItem.foodItem != null) {
                        if (!hasCourseItems) hasCourseItems = storeItem.foodItem.courseEnabled;
                        isAvailable = false;

                        for (CartItemNew cartItem : cartItems) {
                            if (storeItem.foodItem.id == cartItem.foodItem.id) {
                                isAvailable = true;

                                if (updated && cartItem.cartCount > 0 &&
                                        (!storeItem.foodItem.activeStoreItem || storeItem.foodItem.soldOut)) {
                                    storeItem.cartCount = 0;
                                    CartDatabase.updateItem(storeItem, cartStorage);
                                    disabled.add(storeItem.foodItem.name);
                                } else storeItem.cartCount = cartItem.cartCount;

                                break;
                            }
                        }

                        if (!isAvailable) {
                            storeItem.cartCount = 0;
                        }
                    } else if (storeItem.multiStoreItem != null) {
                        for (StoreItem singleItem : storeItem.multiStoreItem.storeItems) {
                            if (!hasCourseItems) hasCourseItems = singleItem.foodItem.courseEnabled;
                            isAvailable = false;

                            for (CartItemNew cartItem : cartItems) {
                                if (singleItem.foodItem.id == cartItem.foodItem.id) {
                                    isAvailable = true;

                                    if (updated && cartItem.cartCount > 0 &&
                                            (!singleItem.foodItem.activeStoreItem || singleItem.foodItem.soldOut)) {
                                        singleItem.cartCount = 0;
                                        CartDatabase.updateItem(singleItem, cartStorage);
                                        disabled.add(singleItem.foodItem.name);
                                    } else singleItem.cartCount = cartItem.cartCount;

                                    break;
                                }
                            }

                            if (!isAvailable) {
                                singleItem.cartCount = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(tag, String.valueOf(e.getMessage()), e);
                }
            }
        } else {
            // With an empty cart, every count is cleared and hasCourseItems is still computed, but
            // nothing is reported.
            for (StoreItem item : storeItems) {
                try {
                    if (item.foodItem != null) {
                        if (!hasCourseItems) hasCourseItems = item.foodItem.courseEnabled;
                        item.cartCount = 0;
                    } else if (item.multiStoreItem != null) {
                        for (StoreItem sItem : item.multiStoreItem.storeItems) {
                            if (!hasCourseItems) hasCourseItems = sItem.foodItem.courseEnabled;
                            sItem.cartCount = 0;
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(tag, String.valueOf(e.getMessage()), e);
                }
            }
        }

        return disabled;
    }

    /**
     * Adds one unit via CartDatabase.addOrUpdateItem with selectedDate, then acts on the return
     * code. 1 tracks analytics and refreshes the row; -1, -2 or -3 show the single_meal_msg
     * dialog; -5 or -6 show the max order limit error. Any other code does nothing.
     */
    private void addItem(final StoreItem item, final int position, final int subPosition) {
        try {
            int result = CartDatabase.addOrUpdateItem(item, selectedDate, cartStorage);

            if (result == 1) {
                // Product action 0 is sent only when item.cartCount is 1 after the call.
                if (item.cartCount == 1) {
                    RalronoApp.getInstance().trackProductAction(0,
                            view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                            String.valueOf(item.foodItem.id), item.foodItem.name, item.foodItem.courseType,
                            item.foodItem.foodType, "", "");
                }

                RalronoApp.getInstance().trackEvent(
                        view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                        "button",
                        "QtyIncrease",
                        "qty_modify",
                        1L);

                // Analytics failures are caught here so that the row refresh below still runs.
                try {
                    Map<String, Object> attributes = new HashMap<>();
                    attributes.put("store_item_id", item.foodItem.id);
                    attributes.put("food_type", item.foodItem.foodType);
                    attributes.put("food_course_type", item.foodItem.courseType);
                    attributes.put("food_item_id", item.foodItem.foodItemId);
                    // chef_name falls back to an empty string when there is no chef or no chef
                    // name.
                    attributes.put("chef_name", item.firstChef == null ? "" :
                            item.firstChef.name == null ? "" : item.firstChef.name);
                    attributes.put("price", item.foodItem.sellPrice);
                    attributes.put("food_item_name", item.foodItem.name);

                    RalronoApp.getInstance().trackWebEngageEvent("", "QtyIncrease", attributes);
                } catch (Exception e) {
                    Logger.logError(tag, String.valueOf(e.getMessage()), e);
                }

                refreshItem(position, subPosition, item);
            } else if (result == -1 || result == -2 || result == -3) {
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CartDatabase.clearCart(cartStorage);
                        // Confirming empties the whole cart and retries the same add; a further
                        // negative result can bring the dialog up again.
                        addItem(item, position, subPosition);
                    }
                };

                AppUtils2.showCustomDialog(
                        view.getHostActivity(), null,
                        view.getHostActivity().getString(R.string.single_meal_msg),
                        positiveListener, null,
                        view.getHostActivity().getString(R.string.button_ok),
                        view.getHostActivity().getString(R.string.button_cancel));
            } else if (result == -5 || result == -6) {
                AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.msg_max_order_limit),
                        view.getHostActivity());
            }
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e), e);
        }
    }

    /**
     * Rows of view type 1 are refreshed through adapter.refreshItem at subPosition, and type 0
     * rows through notifyItemChanged with the item as payload. Other types get only the badge
     * update. A host that is not HomeActivity ends in the logged catch.
     */
    private void refreshItem(int position, int subPosition, StoreItem item) {
        try {
            if (adapter.getItemViewType(position) == 1) {
                adapter.refreshItem(subPosition, item);
            } else if (adapter.getItemViewType(position) == 0) {
                adapter.notifyItemChanged(position, item);
            }
            ((HomeActivity) view.getHostActivity()).updateCartBadge();
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Does nothing unless the item has a positive count. On result 1 the decrease is tracked, plus
     * product action 3 once the count is 0 or less; on -4 the local count is forced to 0. The row
     * and badge are refreshed after any result.
     */
    private void removeItem(final StoreItem item, final int position, int subPosition) {
        try {
            if (item.cartCount > 0) {
                int result = CartDatabase.removeItem(item, cartStorage);

                if (result == 1) {
                    if (item.cartCount <= 0) {
                        RalronoApp.getInstance().trackProductAction(3,
                                view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                                String.valueOf(item.foodItem.id), item.foodItem.name, item.foodItem.courseType,
                                item.foodItem.foodType, "", "");
                    }

                    RalronoApp.getInstance().trackEvent(
                            view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                            "button",
                            "QtyDecrease",
                            "qty_modify",
                            1L);

                    try {
                        Map<String, Object> attributes = new HashMap<>();
                        attributes.put("store_item_id", item.foodItem.id);
                        attributes.put("food_type", item.foodItem.foodType);
                        attributes.put("food_course_type", item.foodItem.courseType);
                        attributes.put("food_item_id", item.foodItem.foodItemId);
                        attributes.put("chef_name", item.firstChef == null ? "" :
                                item.firstChef.name == null ? "" : item.firstChef.name);
                        attributes.put("price", item.foodItem.sellPrice);
                        attributes.put("food_item_name", item.foodItem.name);

                        RalronoApp.getInstance().trackWebEngageEvent("", "QtyDecrease", attributes);
                    } catch (Exception e) {
                        Logger.logError(tag, String.valueOf(e.getMessage()));
                    }
                } else if (result == -4) {
                    item.cartCount = 0;
                }

                refreshItem(position, subPosition, item);
            }
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * These public filter entry points pass refresh true, so the choice is saved, tracked as a
     * food_filter event and the list refreshed.
     */
    public void filterAll() {
        applyFilter("all", true);
    }

    public void filterVeg() {
        applyFilter("veg", true);
    }

    public void filterNonVeg() {
        applyFilter("non-veg", true);
    }

    /**
     * Ignored while course items are present; otherwise it moves to the next sort mode and applies
     * it with a refresh.
     */
    public void onSortClick() {
        if (!hasCourseItems) {
            cycleSort();
            applySort(true);
        }
    }

    /**
     * Stores the choice under "filterVegOnly", selects the matching tab and builds the analytics
     * map. Matching is exact and case-sensitive: only "veg" and "non-veg" match, so "VEG" or an
     * empty string falls to default and is stored as "all".
     */
    private void applyFilter(String preference, boolean refresh) {
        HashMap<String, Object> map = new HashMap<>();

        switch (preference) {
            case "veg":
                preferences.putString("filterVegOnly", "veg");
                view.selectVegTab();

                map.put(view.getHostActivity().getString(R.string.we_custom_key_food_type),
                        view.getHostActivity().getString(R.string.we_custom_val_veg));

                break;
            case "non-veg":
                preferences.putString("filterVegOnly", "non-veg");
                view.selectNonVegTab();

                map.put(view.getHostActivity().getString(R.string.we_custom_key_food_type),
                        view.getHostActivity().getString(R.string.we_custom_val_non_veg));

                break;
            default:
                preferences.putString("filterVegOnly", "all");
                view.selectAllTab();

                map.put(view.getHostActivity().getString(R.string.we_custom_key_food_type),
                        view.getHostActivity().getString(R.string.we_custom_val_all));

                break;
        }

        // With refresh false, as from updateCart and onResume, only the stored value and the tab
        // change.
        if (refresh) {
            RalronoApp.getInstance().trackWebEngageEvent("", "food_filter", map);
            refreshList();
        }
    }

    /**
     * Reads the stored "sortByPrice" mode: 0 is default, 1 low to high, 2 high to low, and any
     * other value default. The view gets the same refreshList flag, and the list is refreshed here
     * when it is set.
     */
    public void applySort(boolean refreshList) {
        switch (preferences.getInt("sortByPrice")) {
            case 0:
                view.applyDefaultSort(refreshList);
                break;
            case 1:
                view.applyLowToHighSort(refreshList);
                break;
            case 2:
                view.applyHighToLowSort(refreshList);
                break;
            default:
                view.applyDefaultSort(refreshList);
                break;
        }

        if (refreshList) {
            refreshList();
        }
    }

    /**
     * Advances the stored mode from 0 to 1 to 2 and back to 0, resetting unknown values to 0, then
     * tracks the new mode's label.
     */
    private void cycleSort() {
        int label;

        switch (preferences.getInt("sortByPrice")) {
            case 0: // Sort by L to H
                preferences.putInt("sortByPrice", 1);
                label = R.string.ga_label_l2h;
                break;
            case 1: // Sort by H to L
                preferences.putInt("sortByPrice", 2);
                label = R.string.ga_label_h2l;
                break;
            case 2: // Default sort
                preferences.putInt("sortByPrice", 0);
                label = R.string.ga_label_no_sort;
                break;
            default:
                preferences.putInt("sortByPrice", 0);
                label = R.string.ga_label_no_sort;
                break;
        }

        RalronoApp.getInstance().trackEvent(
                view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                view.getHostActivity().getString(R.string.ga_category_sort),
                view.getHostActivity().getString(R.string.ga_action_price_sort),
                view.getHostActivity().getString(label),
                1L);
    }

    /**
     * Every list refresh in this presenter goes through this call, which passes an empty
     * constraint to the adapter's filter.
     */
    @SuppressWarnings("unchecked")
    private void refreshList() {
        adapter.getFilter().filter("");
    }

    /**
     * Calls dispose(), the counterpart of addDisposable in fetchStoreItems, then hides the loader.
     */
    public void resetFilter() {
        dispose();
        view.hideLoading2();
    }

    /**
     * These three MenuStateListener callbacks map adapter states straight to view states.
     */
    @Override
    public void onNoData() {
        view.showNoMenu();
    }

    @Override
    public void onHasContent() {
        view.showContent();
    }

    @Override
    public void onHasStoreItems() {
        view.showSelectFilter();
    }

    /**
     * Single-item rows pass -1 as subPosition, which refreshItem reads only for view type 1.
     */
    @Override
    public void onAddClicked(int position, StoreItem item) {
        addItem(item, position, -1);
    }

    @Override
    public void onRemoveClicked(int position, StoreItem item) {
        removeItem(item, position, -1);
    }

    /**
     * Tracks the click, selects tab 8 on a HomeActivity host, then opens DishViewActivity with the
     * item and the gift flag. The result returns to the host under request code 38. From Lollipop
     * on, if the host has a toolbar, it becomes the shared element named "tActionBar".
     */
    @Override
    public void onDishClicked2(StoreItem storeItem) {
        // Tracking failures, including a null foodItem, are logged so that navigation still
        // happens.
        try {
            RalronoApp.getInstance().trackEvent(
                    view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                    "quick_view",
                    "dish_click",
                    storeItem.foodItem.name,
                    1L);

            RalronoApp.getInstance().trackProductAction(1,
                    "Daily Menu", String.valueOf(storeItem.foodItem.id),
                    storeItem.foodItem.name, storeItem.foodItem.courseType, storeItem.foodItem.foodType,
                    "", "");
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e), e);
        }

        if (view.getHostActivity() instanceof HomeActivity) {
            ((HomeActivity) view.getHostActivity()).selectTab(8);
        }

        Intent intent = new Intent(view.getHostActivity(), DishViewActivity.class);
        intent.putExtra("data", storeItem);
        intent.putExtra("isGiftAMeal", isGiftAMeal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.getHostActivity() instanceof HomeActivity
                && ((HomeActivity) view.getHostActivity()).toolbar != null) {
            Pair<View, String> pair = Pair.create(((HomeActivity) view.getHostActivity()).toolbar, "tActionBar");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(view.getHostActivity(), pair);
            view.getHostActivity().startActivityForResult(intent, 38, options.toBundle());
        } else {
            view.getHostActivity().startActivityForResult(intent, 38);
        }
    }

    /**
     * For a tile whose actionType is "tab", matched case-insensitively, the orderable range picks
     * the path. Equal from and to values go straight to the tile action, plus a tab action for
     * that single date. Otherwise the tile is kept in pendingTab and a date picker opens at
     * minDate with both bounds, and dateSetListener finishes the job. Tiles of any other type go
     * to handleTileAction directly.
     */
    @Override
    public void onDidNotLikeClicked(Tile tile) {
        try {
            if (AppUtils2.isValidText(tile.actionType) &&
                    tile.actionType.equalsIgnoreCase("tab")) {
                minDate = ApiKeys.dateFormat.format(tile.orderableFrom);
                maxDate = ApiKeys.dateFormat.format(tile.orderableTo);

                // compareTo returns 0 only for identical instants, so two different times on the
                // same day still open the picker.
                if (tile.orderableTo.compareTo(tile.orderableFrom) == 0) {
                    ((HomeActivity) view.getHostActivity()).handleTileAction(tile);

                    try {
                        JSONObject tabData = new JSONObject();
                        tabData.put("action_type", "tab");
                        tabData.put("action_id", tile.landingCourseTypeId);
                        tabData.put("date_change", true);
                        tabData.put("date", maxDate);

                        ((HomeActivity) view.getHostActivity()).handleTabAction(tabData);
                    } catch (Exception e) {
                        Logger.logError(tag, String.valueOf(e.getMessage()), e);
                    }
                } else {
                    pendingTab = tile;

                    DatePickerFragment datePicker = new DatePickerFragment();

                    Bundle args = new Bundle();
                    Calendar minCal = Calendar.getInstance();
                    minCal.setTime(AppUtils2.parseDate(minDate).getTime());
                    args.putInt("year", minCal.get(Calendar.YEAR));
                    args.putInt("month", minCal.get(Calendar.MONTH));
                    args.putInt("day", minCal.get(Calendar.DAY_OF_MONTH));
                    args.putString("maxDate", maxDate);
                    args.putString("minDate", minDate);

                    datePicker.setArguments(args);
                    // The picker reports through dateSetListener, which reads the minDate, maxDate
                    // and pendingTab set just above.
                    datePicker.setOnDateSetListener(dateSetListener);
                    datePicker.show(view.obtainFragmentManager(), "Date Picker");
                }
            } else {
                ((HomeActivity) view.getHostActivity()).handleTileAction(tile);
            }
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e), e);
        }
    }

    /**
     * MultiFlavourAdapter callbacks carry a real subPosition for the row refresh.
     */
    @Override
    public void onAddClicked(int position, int subPosition, StoreItem item) {
        addItem(item, position, subPosition);
    }

    @Override
    public void onRemoveClicked(int position, int subPosition, StoreItem item) {
        removeItem(item, position, subPosition);
    }

    /**
     * Same tracking and dish-page launch as onDishClicked2, but the host's tab is not changed, and
     * tracking failures here are logged without the exception object.
     */
    @Override
    public void onDishClicked(StoreItem storeItem) {
        try {
            RalronoApp.getInstance().trackEvent(
                    view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                    "quick_view",
                    "dish_click",
                    storeItem.foodItem.name,
                    1L);

            RalronoApp.getInstance().trackProductAction(1,
                    "Daily Menu", String.valueOf(storeItem.foodItem.id),
                    storeItem.foodItem.name, storeItem.foodItem.courseType, storeItem.foodItem.foodType,
                    "", "");
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e.getMessage()));
        }

        Intent intent = new Intent(view.getHostActivity(), DishViewActivity.class);
        intent.putExtra("data", storeItem);
        intent.putExtra("isGiftAMeal", isGiftAMeal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.getHostActivity() instanceof HomeActivity
                && ((HomeActivity) view.getHostActivity()).toolbar != null) {
            Pair<View, String> pair = Pair.create(((HomeActivity) view.getHostActivity()).toolbar, "tActionBar");

            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(view.getHostActivity(), pair);
            view.getHostActivity().startActivityForResult(intent, 38, options.toBundle());
        } else {
            view.getHostActivity().startActivityForResult(intent, 38);
        }
    }
}
