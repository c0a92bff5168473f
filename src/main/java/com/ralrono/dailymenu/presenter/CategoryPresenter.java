/*
 * Builds a category listing and handles its cart actions. onCreate reads shops from the local
 * database and fills one mixed row list for a DailyMenuAdapter. Each shop whose
 * isUserRecommendation holds becomes a CourseTypeWithStoreItems carrying its cached store items;
 * other shops stay plain Shop rows, and a header string is inserted. If the arguments name a meal
 * type that matches a shop by id, name or slug, the presenter instead opens a
 * DailyMenuTab_NewDesign fragment for that shop. refreshItems fetches store items from the API for
 * each course row, caches them, copies cart quantities onto them and redraws that row. Add and
 * remove taps go through CartDatabase, send tracking events and refresh the row and the host's
 * cart badge. onCreate must run before refreshItems or onDestroy, because both use the adapter it
 * creates.
 */
package com.ralrono.dailymenu.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.common.listener.OnDishActionListener;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.dailymenu.adapter.DailyMenuAdapter;
import com.ralrono.dailymenu.contract.RecentSearchContract.RecentSearchView;
import com.ralrono.dailymenu.model.CourseTypeWithStoreItems;
import com.ralrono.dailymenu.model.HomeResponse;
import com.ralrono.dailymenu.model.Shop;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.dailymenu.view.DailyMenuTab_NewDesign;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presenter passes itself to the adapter it creates as both listeners, so dish add/remove taps
 * and shop clicks come back here.
 */
public class CategoryPresenter extends BasePresenter<RecentSearchView>
        implements OnDishActionListener, DailyMenuAdapter.OnShopClickListener {

    /**
     * CategoryPresenterMembersInjector fills these five fields after the constructor returns. They
     * are null during construction and set before onCreate when the instance comes from
     * CategoryPresenterFactory.
     */
    protected RalroNoDbHelper session;
    protected ApiService apiClient;
    protected Picasso picasso;
    protected CourseTypeSetting networkMonitor;
    protected AppPreferences dateHelper;

    private DailyMenuAdapter adapter = null;
    /**
     * Holds the rows given to the adapter: CourseTypeWithStoreItems, plain Shop and one header
     * String. loadStoreItems treats an index in this list as the adapter position it notifies.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private boolean isGiftAMeal;
    /**
     * True once the argument meal type matched a shop and the detail fragment was opened; while it
     * is true, refreshItems does nothing.
     */
    private boolean mealTypeMatched;
    /**
     * Holds the menu date used when caching fetched items and adding to the cart; onCreate
     * overwrites it with AppUtils2.getDailyMenuDate.
     */
    private Date today = new Date();

    protected CategoryPresenter(RecentSearchView view) {
        super(view);
    }

    public void onStart() {

    }

    public void onCreate(Bundle savedInstanceState, Bundle args) {
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_category);
        RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_course_type);

        today = AppUtils2.getDailyMenuDate(dateHelper);
        String mealTypeId = "";
        String mealTypeName = "";
        if (args != null) {
            isGiftAMeal = args.getBoolean("isGiftAMeal", false);
            mealTypeId = args.getString("selectedMealType", "");
        }
        // Reset on each onCreate so a match from an earlier call does not carry over.
        mealTypeMatched = false;

        ArrayList<Shop> shops = Shop.getShops(session);
        // Cleared before rebuilding so repeated onCreate calls do not duplicate rows.
        items.clear();

        adapter = new DailyMenuAdapter(items, networkMonitor, picasso, session, view.getHostActivity(),
                this, this);
        view.setAdapter(adapter);

        // With no shops in the database only the loading state is shown: no rows, no header and no
        // meal type matching. This also keeps items.get(0) below from running on an empty list.
        if (shops.isEmpty()) {
            view.showLoading();
        } else {
            view.hideLoading();

            // The menu date is read once and used to look up the cached items of every shop.
            long date = AppUtils2.getDailyMenuDate(dateHelper).getTime();
            for(Shop shop : shops) {


                if(isAvailable(shop)) {
                    CourseTypeWithStoreItems course = new CourseTypeWithStoreItems();
                    course.id = shop.id;
                    course.name = shop.name;
                    course.displayName = shop.displayName;
                    course.imageUrl = shop.imageUrl;
                    course.slug = shop.slug;
                    // Wrapped in a fresh ArrayList so loadStoreItems can later clear and refill
                    // this row's list in place.
                    course.storeItems = new ArrayList<>(StoreItem.getStoreItems(shop.id, date, session));

                    items.add(course);
                }
                else {
                    items.add(shop);
                }

                // The selected meal type may be given as a shop id, name or slug
                if(!mealTypeMatched && !mealTypeId.isEmpty()) {
                    if (mealTypeId.equals(String.valueOf(shop.id))) {
                        mealTypeMatched = true;
                        mealTypeName = shop.name;
                    } else if (mealTypeId.equalsIgnoreCase(shop.name)) {
                        mealTypeName = mealTypeId;
                        mealTypeId = String.valueOf(shop.id);
                        mealTypeMatched = true;
                    } else if (mealTypeId.equalsIgnoreCase(shop.slug)) {
                        mealTypeMatched = true;
                        mealTypeName = shop.name;
                        mealTypeId = String.valueOf(shop.id);
                    }
                }
            }

            // The header goes just after the first row when that row is a course, otherwise at the
            // top. For example, [Course A, Shop B] becomes [Course A, header, Shop B], and [Shop
            // B, Course A] becomes [header, Shop B, Course A]. Later rows shift by one, and
            // refreshItems walks the final list so its indexes match.
            if(items.get(0) instanceof CourseTypeWithStoreItems) {
                items.add(1, view.getHostActivity().getString(R.string.lbl_category_listing_header));
            }
            else {
                items.add(0, view.getHostActivity().getString(R.string.lbl_category_listing_header));
            }

            if (mealTypeMatched) {
                Fragment fragment = new DailyMenuTab_NewDesign();
                Bundle bundle = new Bundle();
                bundle.putString("selectedMealType", mealTypeId);
                bundle.putBoolean("isGiftAMeal", isGiftAMeal);
                fragment.setArguments(bundle);
                try {
                    // An IllegalStateException from the transaction, such as a commit after the
                    // host has saved its state, is logged instead of thrown, and the tracking
                    // event below still fires.
                    view.getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack((String) null).commit();
                } catch (IllegalStateException e) {
                    Logger.logError(getClass().getName(), String.valueOf(e.getMessage()), e);
                }

                Map<String, Object> map = new HashMap<>();
                map.put("course_type", mealTypeName);
                RalronoApp.getInstance().trackWebEngageEvent("", "category", map);
            }
        }
    }

    /**
     * Redraws all rows, then starts one network request per course row, passing the row's current
     * index as the adapter position to update. It is skipped when onCreate already opened the
     * detail fragment.
     */
    public void refreshItems() {
        if (!mealTypeMatched) {
            adapter.notifyDataSetChanged();

            int size = items.size();
            for(int i = 0; i < size; i ++) {
                Object object = items.get(i);
                if(object instanceof CourseTypeWithStoreItems) {
                    CourseTypeWithStoreItems course = (CourseTypeWithStoreItems) object;

                    loadStoreItems(course, i);
                }
            }
        }
    }

    public void onDestroy() {
        // Subscriptions registered through addDisposable are handed to dispose() before the
        // adapter is released and set to null, because the response handler in loadStoreItems
        // calls into the adapter.
        dispose();
        adapter.release();
        adapter = null;
    }

    public boolean isConnected() {
        return networkMonitor.isListMode();
    }

    /**
     * The argument is used as an index into items. When isListMode is false, rows that are a Shop
     * but not a CourseTypeWithStoreItems are disabled; the header and course rows stay enabled.
     * When isListMode is true, every row is enabled.
     */
    public boolean isItemEnabled(int viewType) {
        boolean enabled = true;
        if(!networkMonitor.isListMode()) {
            Object object = items.get(viewType);
            if(!(object instanceof CourseTypeWithStoreItems) && object instanceof Shop){
                enabled = false;
            }
        }

        return enabled;
    }

    @Override
    public void onShopClick(Shop data) {
        Fragment fragment = new DailyMenuTab_NewDesign();
        Bundle bundle = new Bundle();
        bundle.putString("selectedMealType", String.valueOf(data.id));
        bundle.putBoolean("isGiftAMeal", isGiftAMeal);
        fragment.setArguments(bundle);
        try {
            view.getParentFragment().getChildFragmentManager().beginTransaction().replace(com.ralrono.R.id.frameLayout, fragment).addToBackStack(DailyMenuTab_NewDesign.class.getName()).commit();
        } catch (IllegalStateException e) {
            Logger.logError(getClass().getName(), String.valueOf(e.getMessage()));
        }

        Map<String, Object> map = new HashMap<>();
        map.put(view.getHostActivity().getString(com.ralrono.R.string.we_custom_key_course_type), data.name);
        RalronoApp.getInstance().trackWebEngageEvent("", view.getHostActivity().getString(com.ralrono.R.string.we_event_category), map);
        RalronoApp.getInstance().trackAppsFlyerEvent(com.ralrono.R.string.af_event_dm_category_click);
    }
    /**
     * Decides whether a shop becomes a course row with store items or stays a plain Shop row.
     */
    private boolean isAvailable(Shop shop) {
        return shop.isUserRecommendation();
    }

    /**
     * Requests store items for one course row on the IO scheduler and handles the response on the
     * main thread. onError and onComplete do nothing, so a failed request leaves the cached items
     * that onCreate loaded on screen.
     */
    private void loadStoreItems(final CourseTypeWithStoreItems dailyMenu, final int position) {
        HashMap<String, String> params = AppUtils2.addCommonParams(view.getHostActivity(), null, "api/v1/store_items.json");

        Observable<HomeResponse> observable = apiClient.getStoreItems(params, AppUtils2.getDailyMenuDateString(dateHelper),
                String.valueOf(dailyMenu.id), "0");

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with the presenter so onDestroy's dispose() covers this
                        // request.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(HomeResponse response) {
                        // Nothing changes unless the view is still added and the response
                        // succeeded with at least one item; an empty or failed response keeps the
                        // cached rows.
                        if (view.isAdded() && response.isSuccess() &&
                                (response.storeItems != null)
                                && !response.storeItems.isEmpty()) {

                            // The response is cached with today's time in these cases: no stored
                            // timestamp (0 or less); a stored timestamp whose date compareDates
                            // does not report as equal to today; or a response with
                            // storeItemUpdated set. If the stored date equals today and the flag
                            // is false, the cache is left as it is, but the row below still shows
                            // the response.
                            long lastUpdatedDate = StoreItem.getStoreItemsTimestamp(dailyMenu.id, session);
                            if (lastUpdatedDate > 0) {
                                Date updatedAt = new Date();
                                updatedAt.setTime(lastUpdatedDate);
                                if (AppUtils2.compareDates(updatedAt, today) != 0 || response.storeItemUpdated) {
                                    StoreItem.saveStoreItems(response.storeItems, dailyMenu.id, today.getTime(), session);
                                }
                            } else {
                                StoreItem.saveStoreItems(response.storeItems, dailyMenu.id, today.getTime(), session);
                            }

                            // The row's own list is refilled in place. syncCartItems then runs
                            // with isToday true, so cart entries for items that are inactive or
                            // sold out drop to zero.
                            dailyMenu.storeItems.clear();
                            dailyMenu.storeItems.addAll(response.storeItems);

                            syncCartItems(true, dailyMenu.storeItems);

                            // The course row is passed as the change payload, at the index
                            // captured when refreshItems started the request.
                            adapter.notifyItemChanged(position, dailyMenu);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onAddDish(int categoryIndex, int index, StoreItem storeItem) {
        increaseQuantity(categoryIndex, index, storeItem);
    }

    @Override
    public void onRemoveDish(int categoryIndex, int index, StoreItem storeItem) {
        decreaseQuantity(categoryIndex, index, storeItem);
    }

    /**
     * Branches on the CartDatabase.addOrUpdateItem result. On 1 it tracks the add and refreshes
     * the row. On -1, -2 or -3 it asks for confirmation; if confirmed, the cart is cleared and
     * this method runs again with the same arguments. On -5 or -6 it shows the max order limit
     * error. Any other result does nothing. An exception anywhere is logged.
     */
    private void increaseQuantity(final int categoryIndex, final int index, final StoreItem storeItem) {
        try {
            int result = CartDatabase.addOrUpdateItem(storeItem, today, session);
            if (result == 1) {
                // The product action is tracked only when storeItem.cartCount reads 1 after the
                // call, so only the first unit is counted.
                if (storeItem.cartCount == 1) {
                    RalronoApp.getInstance().trackProductAction(0,
                            view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                            String.valueOf(storeItem.foodItem.id), storeItem.foodItem.name,
                            storeItem.foodItem.courseType, storeItem.foodItem.foodType, "", "");
                }
                RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                        "button", "QtyIncrease", "qty_modify", 1L);
                // A failure while building or sending this event is caught here, so
                // refreshCartItem below still runs.
                try {

                    Map<String, Object> map = new HashMap<>();
                    map.put("store_item_id", storeItem.foodItem.id);
                    map.put("food_type", storeItem.foodItem.foodType);
                    map.put("food_course_type", storeItem.foodItem.courseType);
                    map.put("food_item_id", storeItem.foodItem.foodItemId);
                    // Falls back to an empty chef name when there is no first chef or its name is
                    // null.
                    map.put("chef_name", storeItem.firstChef == null ? "" :
                            storeItem.firstChef.name == null ? "" : storeItem.firstChef.name);
                    map.put("price", storeItem.foodItem.sellPrice);
                    map.put("food_item_name", storeItem.foodItem.name);
                    RalronoApp.getInstance().trackWebEngageEvent("", "QtyIncrease", map);
                } catch (Exception e) {
                    Logger.logError(getClass().getName(), String.valueOf(e.getMessage()), e);
                }
                refreshCartItem(categoryIndex, index, storeItem);
            } else if (result == -1 || result == -2 || result == -3) {
                // After confirmation the cart is cleared and the item is added again
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CartDatabase.clearCart(session);
                        // If the retry returns -1, -2 or -3 again, the same dialog is shown again.
                        increaseQuantity(categoryIndex, index, storeItem);
                    }
                };
                AppUtils2.showCustomDialog(view.getHostActivity(), null, view.getHostActivity().getString(R.string.single_meal_msg),
                        listener, null, view.getHostActivity().getString(R.string.button_ok), view.getHostActivity().getString(R.string.button_cancel));
            } else if (result == -5 || result == -6) {
                AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.msg_max_order_limit), view.getHostActivity());
            }
        } catch (Exception e) {
            Logger.logError(getClass().getName(), String.valueOf(e), e);
        }
    }

    /**
     * removeItem is called only when the item shows a positive count. On 1 it tracks the removal,
     * with a product action when the count has dropped to 0 or below. On -4 it forces the local
     * count to 0. Other results leave the count as it is.
     */
    private void decreaseQuantity(int categoryIndex, int index, StoreItem storeItem) {
        try {
            if (storeItem.cartCount > 0) {
                int result = CartDatabase.removeItem(storeItem, session);
                if (result == 1) {
                    if (storeItem.cartCount <= 0) {
                        RalronoApp.getInstance().trackProductAction(3,
                                view.getHostActivity().getString(R.string.ga_screen_daily_menu), String.valueOf(storeItem.foodItem.id), storeItem.foodItem.name,
                                storeItem.foodItem.courseType, storeItem.foodItem.foodType, "", "");
                    }
                    RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_daily_menu),
                            "button", "QtyDecrease", "qty_modify", 1L);
                    try {

                        Map<String, Object> map = new HashMap<>();
                        map.put("store_item_id", storeItem.foodItem.id);
                        map.put("food_type", storeItem.foodItem.foodType);
                        map.put("food_course_type", storeItem.foodItem.courseType);
                        map.put("food_item_id", storeItem.foodItem.foodItemId);
                        map.put("chef_name", storeItem.firstChef == null ? "" :
                                storeItem.firstChef.name == null ? "" : storeItem.firstChef.name);
                        map.put("price", storeItem.foodItem.sellPrice);
                        map.put("food_item_name", storeItem.foodItem.name);
                        RalronoApp.getInstance().trackWebEngageEvent("", "QtyDecrease", map);
                    } catch (Exception e) {
                        Logger.logError(getClass().getName(), String.valueOf(e.getMessage()));
                    }
                } else if (result == -4) {
                    storeItem.cartCount = 0;
                }
            }

            // Runs even when nothing was removed, so the row always redraws with the current
            // count.
            refreshCartItem(categoryIndex, index, storeItem);
        } catch (Exception e) {
            Logger.logError(getClass().getName(), String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * A negative categoryIndex redraws the top-level row at index. Otherwise the item at index
     * inside the course at categoryIndex is updated. The host activity is then cast to
     * HomeActivity to update its cart badge; any exception, including a failed cast, is logged.
     */
    private void refreshCartItem(int categoryIndex, int index, StoreItem storeItem) {
        try {
            if (categoryIndex < 0) {
                adapter.notifyItemChanged(index, storeItem);
            } else {
                adapter.updateCourseItem(categoryIndex, index, storeItem);
            }

            ((HomeActivity) view.getHostActivity()).updateCartCount();
        } catch (Exception e) {
            Logger.logError(getClass().getName(), String.valueOf(e.getMessage()), e);
        }
    }

    // Copies cart quantities onto the given items; returns the names of items taken out of the cart
    private List<String> syncCartItems(boolean isToday, List<StoreItem> items) {
        // Items with a null foodItem are skipped. An item is matched to a cart entry by
        // foodItem.id. If it is matched while isToday holds, the cart count is positive and the
        // item is inactive or sold out, its count drops to 0 in the database and its name is
        // returned; otherwise the cart count is copied. Unmatched items get 0. For example, cart
        // food 12 with count 2 gives a sold-out store item 12 a count of 0 and returns its name;
        // if not sold out, the item gets 2.
        List<String> removedItems = new ArrayList<>();
        ArrayList<CartItemNew> cartItems = CartDatabase.getCartItems(session);
        if (!cartItems.isEmpty()) {
            for (StoreItem daily : items) {
                try {
                    if (daily.foodItem != null) {
                        boolean found = false;
                        for (CartItemNew item : cartItems) {
                            if (daily.foodItem.id == item.foodItem.id) {
                                if (isToday && item.cartCount > 0 && (!daily.foodItem.activeStoreItem || daily.foodItem.soldOut)) {
                                    daily.cartCount = 0;
                                    CartDatabase.updateItem(daily, session);
                                    removedItems.add(daily.foodItem.name);
                                } else {
                                    daily.cartCount = item.cartCount;
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            daily.cartCount = 0;
                        }
                    }
                } catch (Exception e) {
                    // A failure on one item is logged and the loop moves on to the rest.
                    Logger.logError(getClass().getName(), String.valueOf(e.getMessage()), e);
                }
            }
        } else {
            try {
                for (StoreItem daily : items) {
                    if (daily.foodItem != null) {
                        daily.cartCount = 0;
                    }
                }
            } catch (Exception e) {
                Logger.logError(getClass().getName(), String.valueOf(e.getMessage()), e);
            }
        }

        return removedItems;
    }
}
