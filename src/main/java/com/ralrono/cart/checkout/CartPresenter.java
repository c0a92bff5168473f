/*
 * Drives the cart screen: it loads cart rows from the local cart store into an adapter, keeps the
 * shown total in step with quantity changes and swipe removals, and runs the checkout chain.
 * Checkout goes from onCheckoutTapped through an optional meal-suggestion fetch and cross-selling
 * dialog to checkoutOrLogin, then server validation of the cart, then a coupon fetch, and finally
 * starts QuickView with request code 110. Activity results come back through handleActivityResult,
 * which resumes that chain after request 3 or request 210. The cartItems list is handed to the
 * adapter, so each change to it is followed by an adapter notify call, unless the list empties and
 * the screen closes.
 */
package com.ralrono.cart.checkout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.google.gson.JsonObject;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.cart.CrossSellingDialog;
import com.ralrono.cart.adapter.CartItemAdapter;
import com.ralrono.cart.model.CartAlert;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.cart.model.Coupon;
import com.ralrono.cart.model.CouponsResponse;
import com.ralrono.cart.presentation.CartContract;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.productpage.model.StoreItemsResponse;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The adapter reports plus and minus taps by row position through onAddClicked and onMinusClicked,
 * which index straight into cartItems.
 */
public class CartPresenter extends BasePresenter<CartContract.CartView>
        implements CartItemAdapter.OnQuantityChangeListener {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getName();

    /**
     * These fields are written after construction by CartPresenterMembersInjector, so they are
     * still null inside the constructor; they are not private so that injector, in the same
     * package, can assign them.
     */
    @Inject
    protected ApiService cartApi;

    @Inject
    protected RalroNoDbHelper cartStore;

    @Inject
    protected AppPreferences prefs;

    /**
     * Created in initCart; every method that notifies it assumes initCart has already run.
     */
    private CartItemAdapter cartAdapter;
    /**
     * Drag flags are 0 and onMove returns false, so rows cannot be reordered; a swipe left or
     * right only opens a remove confirmation.
     */
    private ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is captured when the swipe fires, and both dialog buttons use it later,
            // so it has to still point at the same row when the user answers.
            final int adapterPosition = viewHolder.getAdapterPosition();
            OnClickListener posClick = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeItem(adapterPosition);
                    RalronoApp.getInstance().trackEvent(
                            "Cart",
                            "button",
                            "remove_cart",
                            "item_removed",
                            1);
                }
            };

            OnClickListener negClick = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On cancel the swiped row would stay slid off screen; rebinding it with
                    // notifyItemChanged brings it back into place.
                    cartAdapter.notifyItemChanged(adapterPosition);
                }
            };

            AppUtils2.showCustomDialog(
                    getActivity(),
                    null,
                    getActivity().getString(R.string.msg_remove_from_cart),
                    posClick,
                    negClick,
                    getActivity().getString(R.string.button_remove),
                    getActivity().getString(R.string.button_cancel));
        }
    };

    /**
     * Latest timestamp read from the cart store; it selects the header message and is passed to
     * quantity updates and to the order JSON for suggestions and validation.
     */
    private Date deliveryDate;
    private ArrayList<CartItemNew> cartItems;
    /**
     * When true, onCheckoutClicked skips the meal-suggestion fetch and goes straight to
     * checkoutOrLogin.
     */
    private boolean isCrossSellingAllowed;
    /**
     * Restored only from saved state, so on a fresh start it stays false; it decides the result
     * closeCart sets and is forwarded to the coupon screen.
     */
    private boolean isGiftAMeal = false;

    protected CartPresenter(CartContract.CartView view) {
        super(view);
    }

    /**
     * Must be called before any other method, because it creates cartItems and cartAdapter and
     * loads deliveryDate.
     */
    public void initCart(Bundle data, Bundle savedState) {
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_cart);
        RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_cart);

        if (savedState != null) {
            isGiftAMeal = savedState.getBoolean("isGiftAMeal", false);
        }

        isCrossSellingAllowed = CartDatabase.isComboEnabled(cartStore);
        deliveryDate = CartDatabase.getLatestTimeStamp(cartStore, prefs);

        // The generic header is used when the first meal type equals this text, ignoring case, or
        // when compareDates returns 0 for the delivery date against the current time; otherwise
        // the header names the delivery date with its weekday.
        if (CartDatabase.getFirstMealType(cartStore).equalsIgnoreCase("Cakes & Indian Sweets") || AppUtils2.compareDates(
                deliveryDate, AppUtils2.getCurrentTime(prefs)) == 0) {
            view.showMessage(view.getHostActivity().getString(R.string.lbl_cart_details));
        } else {
            String msg = view.getHostActivity().getString(R.string.lbl_cart_details_for_day,
                                                      AppUtils2.formatDateWithDay(deliveryDate));
            view.showMessage(msg);
        }


        // Copying into a new ArrayList means removals made here change only this list, not the
        // collection getCartItems returned.
        cartItems = new ArrayList<>(CartDatabase.getCartItems(cartStore));
        cartAdapter = new CartItemAdapter(getActivity(), cartItems, this, isCrossSellingAllowed);
        view.setAdapter(cartAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        view.attachItemTouchHelper(touchHelper);
        // If the total has a fractional part, the long cast truncates it before display.
        view.setCartTotal((long) CartDatabase.getCartTotal(cartStore));
    }

    /**
     * An empty stored UserId starts QuickView with request code 3, and handleActivityResult calls
     * this method again on RESULT_OK, so checkout resumes after that screen; otherwise the cart is
     * validated against the current stored total.
     */
    private void checkoutOrLogin() {
        if (prefs.get("UserId", "").isEmpty()) {
            Intent intent = new Intent(getActivity(), QuickView.class);
            intent.putExtra("QuickView", 3);
            view.startActivityForResult(intent, 3);
        } else {
            validateCart(cartItems, deliveryDate, CartDatabase.getCartTotal(cartStore));
        }
    }

    /**
     * Shows the loader, asks the server for suggestions for the delivery date and first meal type,
     * and keeps only the suggestions not already in the cart. A network IOException shows an error
     * and stops the chain; any other error goes on to checkout, so a failing suggestion call does
     * not block the order.
     */
    private void fetchMealSuggestions(final Date dateTime, final List<CartItemNew> modifiedOrderList) {
        view.showLoading();

        // The helper receives null and the path, and its return value is the query map actually
        // sent.
        HashMap<String, String> params = null;
        String path = "api/store_items/meal_suggestion_items.json";
        params = AppUtils2.addLocalityParams(prefs, cartStore, params, path);

        cartApi
                .getMealSuggestionItems(
                        AppUtils2.formatDateString(dateTime),
                        String.valueOf(CartDatabase.getFirstMealTypeId(cartStore)),
                        String.valueOf(CartDatabase.buildOrderJson(modifiedOrderList, dateTime)),
                        params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Object value) {
                        handleStoreItems((StoreItemsResponse) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The response can arrive after the view has been detached; returning
                        // early avoids touching a missing host activity.
                        if (!view.isAdded()) return;

                        if (e instanceof IOException) {
                            view.hideLoading();
                            AppUtils2.showErrorDialog(getActivity().getString(R.string.MSG_INTENET_ERROR),
                                                      getActivity());
                        } else {
                            proceedToCheckout();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleStoreItems(StoreItemsResponse response) {
                        if (!view.isAdded()) return;
                        view.hideLoading();

                        // An unsuccessful, null or empty response goes straight on to checkout.
                        if (response.isSuccess() && response.storeItems != null && !response.storeItems.isEmpty()) {
                            ArrayList<StoreItem> tobeAdded = new ArrayList<StoreItem>();
                            boolean isFound;
                            // Matching is by foodItem.id: with suggestions 5, 7 and 9 and a cart
                            // holding 7, the dialog offers 5 and 9; if the cart already holds all
                            // three, checkout continues.
                            for (StoreItem storeItem1 : response.storeItems) {
                                isFound = false;
                                for (CartItemNew cartItem1 : modifiedOrderList) {
                                    if (storeItem1.foodItem.id == cartItem1.foodItem.id) {
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (!isFound) tobeAdded.add(storeItem1);
                            }

                            if (tobeAdded.isEmpty()) {
                                proceedToCheckout();
                            } else {
                                Bundle data = new Bundle();
                                data.putParcelableArrayList("data", tobeAdded);
                                CrossSellingDialog dialog = new CrossSellingDialog();
                                dialog.setArguments(data);
                                // Request code 210 ties the dialog to handleActivityResult:
                                // RESULT_OK there refreshes the cart and RESULT_CANCELED continues
                                // to checkout.
                                dialog.setTargetFragment(view.getFragment(), 210);
                                dialog.show(view.getFragmentManager(), "cross_selling_dialog");
                            }
                        } else {
                            proceedToCheckout();
                        }
                    }
                });
    }

    /**
     * Sends the cart, its value, the stored coupon code and fixed flags to the server. On success
     * it loads coupons; on a rejected cart it lets CartDatabase.handleCartEvent deal with the
     * alert, shows the server message and reloads the rows.
     */
    private void validateCart(ArrayList<CartItemNew> orderList, Date dateTime, final float cartValue) {
        String url = "api/validate_cart_menu_items.json";
        JsonObject params = null;
        // The helper receives null, and the cart fields below are added to the JsonObject it
        // returns.
        params = AppUtils2.addCommonGsonParamsFromPrefs(prefs, params, url);

        params.addProperty("cart", String.valueOf(CartDatabase.buildOrderJson(orderList, dateTime)));
        params.addProperty("cart_value", cartValue);
        params.addProperty("is_combo_meal", false);
        params.addProperty("validate_prices", true);
        // An empty string is sent when no coupon has been stored.
        params.addProperty("coupon_code", prefs.get("Coupon", ""));

        // On success the loader is left visible; the coupon handler in loadCoupons hides it.
        view.showLoading();

        cartApi
                .validateCartMenuItems(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Object value) {
                        handleCartAlert((CartAlert) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!view.isAdded()) return;
                        view.hideLoading();
                        AppUtils2.showErrorDialog(e instanceof IOException
                                                          ? view.getHostActivity().getString(R.string.internet_error_msg)
                                                          : view.getHostActivity().getString(R.string.common_error_msg),
                                                  getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleCartAlert(CartAlert cartAlert) {
                        if (!view.isAdded()) return;


                        // loadCoupons runs before the analytics block, and any exception from
                        // analytics is only logged, so tracking cannot stop checkout.
                        if (cartAlert.isSuccess()) {
                            loadCoupons();
                            try {
                                Map<String, Object> eventProperties = new HashMap<String, Object>();
                                // The value is truncated for the event, for example 249.5 is sent
                                // as 249.
                                eventProperties.put("cart_total", (int) cartValue);
                                RalronoApp.getInstance().trackWebEngageEvent("", "cart_page", eventProperties);
                            } catch (Exception e) {
                                logError(e);
                            }
                        } else {
                            view.hideLoading();
                            CartDatabase.handleCartEvent(cartAlert, getActivity(), false, null, cartStore);
                            view.showTitledMessage("error", cartAlert.message);
                            // The reload closes the screen with the sold-out result if no rows
                            // remain after the alert has been handled.
                            refreshCart();
                        }
                    }
                });
    }

    private void onCheckoutClicked() {
        RalronoApp.getInstance().trackEvent(
                "Cart",
                "button",
                "checkout",
                "goto_coupon_apply",
                1);

        // The suggestion fetch runs only when combos are not enabled and the popup flag in prefs
        // is still false; closeCart sets that flag back to false for the next cart.
        if (!isCrossSellingAllowed && !prefs.get("has_cross_selling_popup_already_shown", false)) {
            fetchMealSuggestions(deliveryDate, cartItems);
        } else {
            checkoutOrLogin();
        }
    }

    private void proceedToCheckout() {
        checkoutOrLogin();
    }

    /**
     * Whatever the outcome, including a logged exception, the total and the row are refreshed at
     * the end.
     */
    private void increaseQuantity(int index) {
        final int position = index;
        final CartItemNew item = cartItems.get(position);

        try {
            // A result of 1 is a successful increase and is tracked; -5 or -6 shows the maximum
            // order message; any other value changes nothing on screen beyond the final refresh.
            int result = CartDatabase.addOrUpdateItem(item, deliveryDate, cartStore);
            if (result == 1) {
                try {
                    //google analytics log
                    RalronoApp.getInstance().trackEvent(
                            "Cart",
                            "button",
                            "QtyIncrease",
                            "qty_modify",
                            18);

                    Map<String, Object> eventProperties = new HashMap<String, Object>();
                    eventProperties.put("store_item_id", item.foodItem.id);
                    eventProperties.put("food_type", item.foodItem.foodType);
                    eventProperties.put("food_course_type", item.foodItem.courseType);
                    eventProperties.put("food_item_id", item.foodItem.foodItemId);
                    // Falls back to an empty string when either the chef or the chef's name is
                    // null.
                    eventProperties.put("chef_name", item.firstChef == null ? "" : (item.firstChef.name == null ? "" : item.firstChef.name));
                    eventProperties.put("price", item.foodItem.sellPrice);
                    eventProperties.put("food_item_name", item.foodItem.name);

                    RalronoApp.getInstance().trackWebEngageEvent("", "cart_qty_increase", eventProperties);
                } catch (Exception e) {
                    logError(e);
                }
            } else if (result == -5 || result == -6) {
                view.showTitledMessage("Error", getActivity().getString(R.string.msg_max_order_limit));
            }
        } catch (Exception e) {
            logError(e);
        }

        view.setCartTotal(CartDatabase.getCartTotal(cartStore));
        cartAdapter.notifyItemChanged(position, item);
    }

    /**
     * Counts of zero skip everything except the final refresh. A count of exactly 1 asks for
     * confirmation and removes the row only if the user says yes; larger counts go straight to
     * CartDatabase.removeItem with no dialog.
     */
    private void decreaseQuantity(int index) {
        final int position = index;
        final CartItemNew item = cartItems.get(position);

        try {
            if (item.cartCount > 0) {
                if (item.cartCount == 1) {
                    // When the whole cart holds a single item, the dialog warns that the cart will
                    // be emptied instead of naming one dish.
                    String message = CartDatabase.getTotalItemCount(cartStore) == 1
                            ? getActivity().getString(R.string.msg_empty_cart_confirmation)
                            : getActivity().getString(R.string.msg_confirm_remove_dish_from_cart);

                    OnClickListener yesClickListener = new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RalronoApp.getInstance().trackEvent(
                                    "Cart",
                                    "button",
                                    "remove_cart",
                                    "item_removed",
                                    1);

                            RalronoApp.getInstance().trackProductAction(
                                    3,
                                    "Cart",
                                    String.valueOf(item.foodItem.id),
                                    item.foodItem.name,
                                    item.foodItem.courseType,
                                    item.foodItem.foodType,
                                    "",
                                    ""
                            );

                            removeItem(position);
                        }
                    };

                    AppUtils2.showConfirmDialog(getActivity(), null, message, yesClickListener);
                } else {
                    CartDatabase.removeItem(item, cartStore);
                }

                try {
                    //google analytics log
                    RalronoApp.getInstance().trackEvent(
                            "Cart",
                            "button",
                            "QtyDecrease",
                            "qty_modify",
                            1);

                    Map<String, Object> eventProperties = new HashMap<String, Object>();
                    eventProperties.put("store_item_id", item.foodItem.id);
                    eventProperties.put("food_type", item.foodItem.foodType);
                    eventProperties.put("food_course_type", item.foodItem.courseType);
                    eventProperties.put("food_item_id", item.foodItem.foodItemId);
                    eventProperties.put("chef_name", item.firstChef == null ? "" : (item.firstChef.name == null ? "" : item.firstChef.name));
                    eventProperties.put("price", item.foodItem.sellPrice);
                    eventProperties.put("food_item_name", item.foodItem.name);

                    //tracking web engage event
                    RalronoApp.getInstance().trackWebEngageEvent(
                            "",
                            "cart_qty_decrease",
                            eventProperties
                    );
                } catch (Exception e) {
                    logError(e);
                }
            }
        } catch (Exception e) {
            logError(e);
        }

        // Runs even when the count was zero or an exception was logged, so the screen reflects
        // whatever the store now holds.
        view.setCartTotal(CartDatabase.getCartTotal(cartStore));
        cartAdapter.notifyItemChanged(position, item);
    }

    /**
     * The count is zeroed and saved with updateItem; only a return of 1 counts as success,
     * otherwise the old quantity is restored so the row in memory matches the store. If the last
     * row goes, the screen closes instead of animating the removal.
     */
    private void removeItem(int index) {
        int position = index;
        CartItemNew itemNew = cartItems.get(position);
        int oldQty = itemNew.cartCount;
        itemNew.cartCount = 0;
        if (CartDatabase.updateItem(itemNew, cartStore) == 1) {
            cartItems.remove(position);

            //close cart page if there is no cart item
            if (cartItems.size() == 0) {
                closeCart(false);
            } else {
                view.setCartTotal(CartDatabase.getCartTotal(cartStore));
                cartAdapter.notifyItemRemoved(position);
            }
        } else {
            itemNew.cartCount = oldQty;
        }
    }

    /**
     * Resets the cart preferences and the cross-selling flag, then finishes the activity. In gift
     * mode a RESULT_CANCELED result is always set, with data "cart_items_sold_out" or an empty
     * string; otherwise a result is set only when the sold-out message is requested.
     */
    private void closeCart(boolean showSoldOutMsg) {
        AppUtils2.resetCartPrefs(prefs);
        AppUtils2.markBpApplied(prefs);
        AppUtils2.setCrossSellingPopupShown(prefs, false);
        if (isGiftAMeal) {
            Intent intent = new Intent();
            intent.putExtra("data", showSoldOutMsg ? "cart_items_sold_out" : "");
            intent.putExtra("isFromCart", true);
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        } else {
            if (showSoldOutMsg) {
                Intent intent = new Intent();
                intent.putExtra("data", "cart_items_sold_out");
                intent.putExtra("isFromCart", true);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
            }
        }
        getActivity().finish();
    }

    /**
     * Fetches the user's coupons for the stored UserId. Any error shows a dialog and stops; any
     * delivered response, successful or not, moves on to the next screen.
     */
    private void loadCoupons() {

        String path = "api/v1/users/{user_id}/coupons.json";
        HashMap<String, String> params = null;

        params = AppUtils2.addLocalityParams(prefs, cartStore, params, path);

        cartApi
                .getUserCoupons(prefs.get("UserId"), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Object value) {
                        handleCouponsResponse((CouponsResponse) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!view.isAdded()) return;
                        view.hideLoading();
                        AppUtils2.showErrorDialog(e instanceof IOException
                                ? getActivity().getString(R.string.MSG_INTENET_ERROR)
                                : getActivity().getString(R.string.common_error_msg),
                                                  getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleCouponsResponse(CouponsResponse response) {
                        if (!view.isAdded()) return;
                        view.hideLoading();
                        // Coupons are saved only when the response reports success, but the next
                        // screen opens in both cases.
                        if (response.isSuccess()) Coupon.saveCoupons(response.coupons, cartStore);

                        Intent intent = new Intent(getActivity(), QuickView.class);
                        intent.putExtra("QuickView", 110);
                        intent.putExtra("isGiftAMeal", isGiftAMeal);
                        // Started from the activity with request code 110, which has no branch in
                        // handleActivityResult.
                        getActivity().startActivityForResult(intent, 110);
                    }
                });
    }

    /**
     * Reloads rows into the same list instance given to the adapter in initCart, rather than
     * replacing it; an empty result closes the screen with the sold-out message.
     */
    public void refreshCart() {
        cartItems.clear();
        cartItems.addAll(CartDatabase.getCartItems(cartStore));
        if (cartItems.isEmpty()) {
            closeCart(true);
        } else {
            cartAdapter.notifyDataSetChanged();
            view.setCartTotal((long) CartDatabase.getCartTotal(cartStore));
        }
    }

    /**
     * RESULT_OK for request 3 retries checkout and for 210 reloads the cart; RESULT_CANCELED for
     * 210 still continues to checkout; any other combination is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    checkoutOrLogin();
                    break;
                case 210:
                    refreshCart();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 210:
                    checkoutOrLogin();
                    break;
            }
        }
    }

    public void onScreenResumed() {
        super.dispose();
    }

    public void onScreenPaused() {

    }

    /**
     * Public entry point for the checkout button; all of the checkout chain starts here.
     */
    public void onCheckoutTapped() {
        onCheckoutClicked();
    }

    private void logError(Throwable e) {
        Logger.logError(logTag, String.valueOf(e), e);
    }

    /**
     * All activity access goes through the view, which is why the asynchronous callbacks check
     * isAdded first.
     */
    private Activity getActivity() {
        return view.getHostActivity();
    }

    @Override
    public void onAddClicked(int position) {
        increaseQuantity(position);
    }

    @Override
    public void onMinusClicked(int position) {
        decreaseQuantity(position);
    }
}
