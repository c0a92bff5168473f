package com.ralrono.productpage.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.TransitionEndListener;
import com.ralrono.api.ApiService;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.location.model.Locality;
import com.ralrono.location.view.LocationSearchActivity;
import com.ralrono.productpage.ProductPageContract;
import com.ralrono.productpage.adapter.CrossSellAdapter;
import com.ralrono.productpage.model.Allergen;
import com.ralrono.productpage.model.Dish;
import com.ralrono.productpage.model.DishReview;
import com.ralrono.productpage.model.Ingredient;
import com.ralrono.productpage.model.Nutrition;
import com.ralrono.productpage.model.StoreItemsResponse;
import com.ralrono.productpage.model.TasteTag;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Presenter for the product view that also listens to the cross-sell adapter, which reports plus
 * and minus taps on suggestion rows through onItemIncrement and onItemDecrement.
 */
public class ProductPagePresenter extends BasePresenter<ProductPageContract.ProductView> implements CrossSellAdapter
        .CrossSellListener {

    private final String logTag = this.getClass().getName();

    /**
     * These collaborators are not set by the constructor, so they have to be assigned before
     * onCreate, which hands picasso and cartSession to the adapter and reads the cart.
     */
    protected ApiService apiService;
    protected AppPreferences prefs;

    protected RalroNoDbHelper cartSession;
    protected Picasso picasso;

    /**
     * True when the screen was opened in gift mode; it is forwarded to launched screens and
     * changes which result code is sent back to the caller.
     */
    private boolean isGiftAMeal = false;
    /**
     * Set only for the duration of a cross-sell quantity call, so a second tap delivered while
     * that call is still running is ignored.
     */
    private boolean ignoreClicks;
    /**
     * Set by a slug load when the dish's scheduled date differs from the cart's latest timestamp;
     * the next quantity change reads it, re-dates the cart and resets it to false.
     */
    private boolean dateChanged = false;
    /**
     * Copied from the parcelled item in onCreate and handed to loadDish from onLocalityReady; when
     * true, meal suggestions are not loaded.
     */
    private boolean fromCart;
    private int position;

    /**
     * Holds every subscription this presenter starts, so onDestroy can dispose them together.
     */
    private io.reactivex.disposables.CompositeDisposable disposables2 = null;

    /**
     * Id used by loadDish; while it is null loadDish does nothing, and it is filled from the
     * parcel or from a successful slug load.
     */
    private String storeItemId;
    /**
     * Becomes true only when the user cancels the single-meal dialog, and is then sent back in the
     * result intent.
     */
    private boolean redirectToCart = false;
    /**
     * The dish on screen; null until the parcel is read or a load succeeds, and the methods that
     * read it assume one of those has happened.
     */
    private StoreItem storeItem = null;
    private CrossSellAdapter adapter;
    /**
     * Both come from the launch extras; cartDate is parsed with ApiKeys.dateFormat in
     * changeQuantity and may be replaced by the dish's scheduled date after a slug load.
     */
    private String slug = null, cartDate = null;
    private Locality locality;
    /**
     * Backing list shared with CrossSellAdapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same list object.
     */
    private ArrayList<StoreItem> suggestions = new ArrayList<>();
    /**
     * Cart date for additions; null until a date change sets it or increaseQuantity falls back to
     * the daily menu date stored in prefs.
     */
    private Date selectedDate;

    /**
     * Only creates the subscription container and clears the date; the view goes to the base class
     * and is read here through the inherited view field.
     */
    protected ProductPagePresenter(ProductPageContract.ProductView view) {
        super(view);

        disposables2 = new io.reactivex.disposables.CompositeDisposable();
        selectedDate = null;
    }

    public void onRetry() {
        view.showEmptyState();
    }

    /**
     * Without a locality the user is sent to location search with request code 12, whose
     * successful result reloads the dish in onActivityResult; with one, the dish is reloaded by
     * slug straight away.
     */
    public void onLocationClick() {
        if (locality == null) {
            try {
                Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
                intent.putExtra("HeaderTitle", getActivity().getString(R.string.lbl_select_location));
                intent.putExtra("isGiftAMeal", isGiftAMeal);
                getActivity().startActivityForResult(intent, 12);
            } catch (Exception e) {
                Logger.logError(logTag, String.valueOf(e), e);
            }
        } else {
            loadItemBySlug();
        }
    }

    public void onIncrement() {
        changeQuantity(true);
    }

    public void onDecrement() {
        changeQuantity(false);
    }

    // When the dish is offered for another date, the cart is cleared and switched to that date first.
    private void changeQuantity(final boolean increase) {
        // The re-dating path is taken only after a slug load has flagged a date mismatch and
        // cartDate holds usable text; otherwise the quantity changes directly.
        if (this.dateChanged && AppUtils2.isValidText(cartDate)) {
            // A non-empty cart is cleared only after the user confirms in a dialog; an empty one
            // is re-dated without asking.
            if (CartDatabase.getTotalItemCount(cartSession) > 0) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String date = null;
                        // Reset first so the re-dating happens once per mismatch, even if the
                        // parse below fails.
                        dateChanged = false;
                        try {
                            CartDatabase.clearCart(cartSession);

                            // On a parse failure the raw cartDate string is shown in the title,
                            // and the daily menu date and selectedDate are left as they were.
                            Date selected = ApiKeys.dateFormat.parse(cartDate);

                            AppUtils2.setDailyMenuDate(selected, prefs);
                            // selectedDate gets its own Date holding the parsed time, and
                            // increaseQuantity then adds items under this date instead of reading
                            // prefs.
                            selectedDate = new Date();
                            selectedDate.setTime(selected.getTime());

                            date = AppUtils2.formatDateWithSuffix(selected);
                        } catch (Exception e) {
                            date = cartDate;
                            Logger.logError(logTag, String.valueOf(e), e);
                        }
                        view.showTitle("You have selected " + date, true);
                        // The pending change is applied only after the cart has been emptied and
                        // re-dated, so an added unit goes in under the new date.
                        if (increase) increaseQuantity(storeItem, false, 0);
                        else decreaseQuantity(storeItem, false, 0);
                    }
                };
                AppUtils2.showConfirmDialog(getActivity(), getActivity().getString(R.string.lbl_date_change_alert),
                        getActivity().getString(R.string.msg_date_change_alert), listener);
            } else {
                // Same steps as the dialog handler, run at once because nothing in the cart would
                // be lost.
                dateChanged = false;
                String date = null;
                try {
                    CartDatabase.clearCart(cartSession);

                    Date selected = ApiKeys.dateFormat.parse(cartDate);

                    AppUtils2.setDailyMenuDate(selected, prefs);
                    selectedDate = new Date();
                    selectedDate.setTime(selected.getTime());

                    date = AppUtils2.formatDateWithSuffix(selected);
                } catch (Exception e) {
                    date = cartDate;
                    Logger.logError(logTag, String.valueOf(e), e);
                }
                view.showTitle("You have selected " + date, true);
                if (increase) increaseQuantity(storeItem, false, 0);
                else decreaseQuantity(storeItem, false, 0);
            }
        } else {
            if (increase) increaseQuantity(storeItem, false, 0);
            else decreaseQuantity(storeItem, false, 0);
        }
    }

    public void onCartClick() {
        // validateCart returns a status code; only 1 opens the cart screen with request code 109,
        // -7 and -9 get their own messages, with -9 filling in the extra_items_in_combo count from
        // prefs, and any other code shows the common error.
        int status = CartDatabase.validateCart(cartSession, prefs);
        if (status == 1) {
            Intent intent = new Intent(getActivity(), QuickView.class);
            intent.putExtra("QuickView", 109);
            intent.putExtra("isGiftAMeal", isGiftAMeal);
            getActivity().startActivityForResult(intent, 109);
            RalronoApp.getInstance().trackEvent("QuickView", "btn_click", "cart_click", "goto cart", 1L);
            RalronoApp.getInstance().trackWebEngageEvent("QuickView", "cart_click", new HashMap<String, Object>());
            RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_cart_click);
        } else if (status == -7) {
            AppUtils2.showAlertMessage(getActivity().getString(R.string.msg_cart_empty), getActivity(), false);
        } else if (status == -9) {
            AppUtils2.showAlertMessage(getActivity().getString(R.string.msg_incomplete_combo,
                    prefs.getInt("extra_items_in_combo")), getActivity(), false);
        } else {
            AppUtils2.showAlertMessage(getActivity().getString(R.string.common_error_msg), getActivity(), false);
        }
    }

    /**
     * An empty package name does nothing; an installed app receives the trimmed, formatted share
     * text, or the dish name when no share text is set, and a missing app opens its store page.
     */
    public void share(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                if (AppUtils2.isAppInstalled(getActivity(), packageName)) {
                    String url = AppUtils2.isValidText(storeItem.foodItem.shareText) ?
                            AppUtils2.formatShareText(storeItem.foodItem.shareText.trim()) : storeItem.foodItem.name;
                    AppUtils2.shareToPackage(getActivity(), packageName, url, "text/plain");
                } else {
                    AppUtils2.openPlayStore(packageName, getActivity());
                }
            } catch (Exception e) {
                // Any exception on the way falls back to a general text share of the dish name.
                Logger.logError(logTag, String.valueOf(e), e);
                AppUtils2.shareText(getActivity(), "Share with", storeItem.foodItem.name, "text/plain", "Ralrono");
            }
        }
    }

    /**
     * Adds one unit of item to the cart and reacts to the status from addOrUpdateItem: 1 tracks
     * and redraws, -1 to -3 offer to clear the cart and retry, -5 and -6 show the order limit
     * message, and any other code changes nothing on screen. fromCross and pos tell whether a
     * suggestion row or the main dish is redrawn.
     */
    private void increaseQuantity(final StoreItem item, final boolean fromCross, final int pos) {
        // Falls back to the daily menu date from prefs when no date change has set one, and keeps
        // it for later additions.
        if (selectedDate == null) selectedDate = AppUtils2.getDailyMenuDate(prefs);
        int verify = CartDatabase.addOrUpdateItem(item, selectedDate, cartSession);
        if (verify == 1) {
            // When item.cartCount reads 1 here the first unit was just added, which also sends a
            // product-action event; this add path passes action code 0, the removal path below
            // passes 3.
            if (item.cartCount == 1) {
                if (fromCross) {
                    RalronoApp.getInstance().trackProductAction(0, getActivity().getString(R.string
                                    .ga_screen_product_page), String.valueOf(item.foodItem.id), item.foodItem.name,
                            getActivity().getString(R.string
                                    .ga_category_cross_selling), item.foodItem.foodType, "", "");
                    RalronoApp.getInstance().trackEvent(getActivity().getString(R.string.ga_screen_product_page),
                            getActivity().getString(R.string
                                    .ga_category_cross_selling), getActivity().getString(R.string.ga_action_add_to_cart),
                            item.foodItem.name, 1);
                } else {
                    RalronoApp.getInstance().trackProductAction(0, getActivity().getString(R.string
                                    .ga_screen_product_page), String.valueOf(item.foodItem.id), item.foodItem.name,
                            item.foodItem.courseType, item.foodItem.foodType, "", "");
                }
            }

            // Tracking failures are caught and only logged, so they do not stop the view update
            // below.
            try {
                if (fromCross) {
                    RalronoApp.getInstance().trackEvent(getActivity().getString(R.string.ga_screen_product_page),
                            getActivity().getString(R.string
                                    .ga_category_cross_selling), getActivity().getString(R.string
                                    .ga_action_qty_increase),
                            item.foodItem.name,
                            1);
                } else {
                    RalronoApp.getInstance().trackEvent(getActivity().getString(R.string.ga_screen_product_page),
                            "button", "QtyIncrease", "qty_modify", 1L);
                }

                Map<String, Object> webEngageParams = new HashMap<>();
                webEngageParams.put("store_item_id", item.foodItem.id);
                webEngageParams.put("food_type", item.foodItem.foodType);
                webEngageParams.put("food_course_type", item.foodItem.courseType);
                webEngageParams.put("food_item_id", item.foodItem.foodItemId);
                // chef_name falls back to an empty string when there is no first chef or the chef
                // has no name.
                webEngageParams.put("chef_name", item.firstChef == null ? "" : item.firstChef.name == null ? ""
                        : item.firstChef.name);
                webEngageParams.put("price", item.foodItem.sellPrice);
                webEngageParams.put("food_item_name", item.foodItem.name);

                RalronoApp.getInstance().trackWebEngageEvent("", "QtyIncrease", webEngageParams);
            } catch (Exception e) {
                Logger.log(logTag, String.valueOf(e.getMessage()));
            }

            // A suggestion redraws only its own row with the item as payload; the main dish
            // redraws its details with the new count.
            if (fromCross) notifyItemChanged(pos, suggestions.get(pos));
            else view.showDishDetails(item.foodItem, item.cartCount, locality);
            refreshCart();
        } else if (verify == -1 || verify == -2 || verify == -3) {
            DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CartDatabase.clearCart(cartSession);
                    increaseQuantity(item, fromCross, pos);
                }
            };
            DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    redirectToCart = true;
                    finishWithResult();
                }
            };
            AppUtils2.showCustomDialog(getActivity(), null, getActivity().getString(R.string.single_meal_msg),
                    posListener, negListener, getActivity().getString(R.string.button_ok), getActivity().getString(R
                            .string.button_cancel));
        } else if (verify == -5 || verify == -6) {
            view.showTitle(getActivity().getString(R.string.msg_max_order_limit), false);
        }
    }

    /**
     * Does nothing when the in-memory count is already zero, not even a redraw. Otherwise removes
     * one unit; status 1 tracks the change, -4 forces the in-memory count to 0, and for every
     * status the row or dish and the cart summary are redrawn.
     */
    private void decreaseQuantity(StoreItem item, boolean fromCross, int pos) {
        if (item.cartCount > 0) {
            int verify = CartDatabase.removeItem(item, cartSession);
            if (verify == 1) {
                // A count at or below zero after the removal means the item has left the cart,
                // which sends the removal product-action event.
                if (item.cartCount <= 0) {
                    try {
                        if (fromCross) {
                            RalronoApp.getInstance().trackProductAction(3,
                                    getActivity().getString(R.string
                                            .ga_screen_product_page),
                                    String.valueOf(item.foodItem.id), item.foodItem.name,
                                    getActivity().getString(R.string.ga_category_cross_selling), item.foodItem.foodType, "",
                                    "");
                            RalronoApp.getInstance().trackEvent(getActivity().getString(R.string.ga_screen_product_page)
                                    ,
                                    getActivity().getString(R.string.ga_category_cross_selling),
                                    getActivity().getString(R.string.ga_action_remove_from_cart), item.foodItem.name, 1);
                        } else {
                            RalronoApp.getInstance().trackProductAction(3,
                                    getActivity().getString(R.string
                                            .ga_screen_product_page),
                                    String.valueOf(item.foodItem.id), item.foodItem.name, item.foodItem.courseType,
                                    item.foodItem.foodType,
                                    "", "");
                        }
                    } catch (Exception e) {
                        Logger.logError(logTag, String.valueOf(e.getMessage()), e);
                    }
                }

                try {
                    if (fromCross) {
                        RalronoApp.getInstance().trackEvent(
                                getActivity().getString(R.string.ga_screen_product_page),
                                getActivity().getString(R.string.ga_category_cross_selling),
                                getActivity().getString(R.string.ga_action_qty_decrease),
                                item.foodItem.name,
                                1L);
                    } else {
                        RalronoApp.getInstance().trackEvent(
                                getActivity().getString(R.string.ga_screen_product_page),
                                "button",
                                "QtyDecrease", "qty_modify", 1L);
                    }

                    Map<String, Object> webEngageParams = new HashMap<>();
                    webEngageParams.put("store_item_id", item.foodItem.id);
                    webEngageParams.put("food_type", item.foodItem.foodType);
                    webEngageParams.put("food_course_type", item.foodItem.courseType);
                    webEngageParams.put("food_item_id", item.foodItem.foodItemId);
                    webEngageParams.put("chef_name", item.firstChef == null ? "" : item.firstChef.name == null ? ""
                            : item.firstChef.name);
                    webEngageParams.put("price", item.foodItem.sellPrice);
                    webEngageParams.put("food_item_name", item.foodItem.name);

                    RalronoApp.getInstance().trackWebEngageEvent("", "QtyDecrease", webEngageParams);
                } catch (Exception e) {
                    Logger.log(logTag, String.valueOf(e.getMessage()));
                }
            } else if (verify == -4) {
                // Sets the count to 0 on a -4 result so the redraw below shows none of this item.
                item.cartCount = 0;
            }
            if (fromCross) notifyItemChanged(pos, suggestions.get(pos));
            else view.showDishDetails(item.foodItem, item.cartCount, locality);
            refreshCart();
        }
    }

    /**
     * Fetches the store item by storeItemId and, on a success status, replaces the dish's
     * foodItem, stamping it with fromCart and pos the same way onCreate reads them back from a
     * parcel, before drawing the image and details. A null id skips the request, a network error
     * shows the internet error dialog, and a failed status leaves the screen unchanged.
     */
    private void loadDish(final boolean fromCart, final int pos) {
        if (storeItemId != null) {
            apiService.getStoreItem(storeItemId, AppUtils2.addCommonParams(getActivity(), null, "api/store_items/{store_item_id}.json")).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Dish>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables2.add(d);
                }

                @Override
                public void onNext(Dish response) {
                    bindDish(response);
                }

                @Override
                public void onError(Throwable e) {
                    AppUtils2.showErrorDialog(getActivity().getString(R.string.MSG_INTENET_ERROR), getActivity());
                }

                @Override
                public void onComplete() {

                }

                private void bindDish(Dish response) {
                    try {
                        if (response.hasSuccessStatus()) {
                            // Creates the holder when the screen started without a parcelled item.
                            if (storeItem == null) storeItem = new StoreItem();
                            storeItem.foodItem = response.foodItem;
                            storeItem.foodItem.isFromCart = fromCart;
                            storeItem.foodItem.position = pos;
                            view.showDishImage(storeItem.foodItem, picasso, cartSession);
                            bindDishDetails();
                        }
                    } catch (Exception e) {
                        Logger.logError(logTag, String.valueOf(e.getMessage()), e);
                    }
                }
            });
        }
    }

    /**
     * Requests the dish by slug with the pin code from preferences and, while it is still current,
     * the cart date; the response is bound, checked for a date mismatch and followed by a cart
     * refresh.
     */
    private void loadItemBySlug() {
        view.setLoading(false);
        HashMap<String, String> params = AppUtils2.addCommonParams(getActivity(), null, "api/v1/food_items/get_item" +
                ".json");
        try {
            // cartDate is sent only when the current time is not after it: a cartDate still ahead
            // passes, one already behind is dropped; a parse failure is logged and the request
            // goes out without a date.
            if (AppUtils2.isValidText(cartDate) && Calendar.getInstance(Locale.ENGLISH).compareTo(AppUtils2.parseDate
                    (cartDate)) <= 0)
                params.put("date", cartDate);
        } catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e), e);
        }
        params.put("slug", slug);
        params.put("pin_code", AppPreferences.getInstance(getActivity()).getString("pin_code", ""));
        apiService.getDishItem(params).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Dish>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables2.add(d);
            }

            @Override
            public void onNext(Dish response) {
                bindDish(response);
            }

            @Override
            public void onError(Throwable e) {
                // The activity may be finishing by the time the error arrives, so the progress
                // view and dialog are touched only while it is still running; an IOException shows
                // the internet error message and any other error the common one.
                try {
                    if (!getActivity().isFinishing()) {
                        view.hideProgress();
                        AppUtils2.showErrorDialog(e instanceof IOException ? getActivity().getString(R.string
                                        .MSG_INTENET_ERROR) : getActivity().getString(R.string.common_error_msg),
                                getActivity());
                    }
                } catch (Exception ex) {
                    Logger.logError(logTag, String.valueOf(ex.getMessage()), ex);
                }
            }

            @Override
            public void onComplete() {

            }

            private void bindDish(Dish response) {
                try {
                    if (!getActivity().isFinishing()) {
                        view.hideProgress();
                        if (response.hasSuccessStatus()) {
                            if (storeItem == null) storeItem = new Dish();
                            storeItem.foodItem = response.foodItem;
                            // Storing the id lets later loadDish calls from onLocalityReady fetch
                            // the same dish.
                            storeItemId = String.valueOf(response.foodItem.id);
                            // Only scheduled dishes are compared: a dish scheduled for a different
                            // day than the cart's latest timestamp gives a non-zero compareDates
                            // result, sets dateChanged and copies scheduledDate into cartDate; a
                            // parse failure counts as no change.
                            if (response.foodItem.isScheduled) {
                                try {
                                    Date itemDate = ApiKeys.dateFormat.parse(response.foodItem.scheduledDate);
                                    Date appDate = CartDatabase.getLatestTimeStamp(cartSession, prefs);
                                    dateChanged = AppUtils2.compareDates(itemDate, appDate) == 0 ? false : true;
                                } catch (Exception e) {
                                    dateChanged = false;
                                }
                                if (dateChanged) cartDate = response.foodItem.scheduledDate;
                            }
                            showDish();
                            bindDishDetails();
                            refreshCart();
                        } else {
                            // A failed status shows the server message as the title instead of the
                            // dish.
                            view.showTitle(response.message, false);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, String.valueOf(e), e);
                }
            }
        });
    }

    /**
     * Loads suggestions for the current dish's foodItemId and the daily menu date; storeItem and
     * its foodItem must already be set, which onCreate ensures by calling this only after reading
     * the parcel.
     */
    private void loadMealSuggestions() {
        HashMap<String, String> params = AppUtils2.addLocalityParams(prefs, cartSession, null, "api/v1/food_items/{food_item_id}/product_page_meal_suggestions.json");
        params.put("date", AppUtils2.getDailyMenuDateString(prefs));
        apiService.getMealSuggestions(String.valueOf(storeItem.foodItem.foodItemId), params).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<StoreItemsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables2.add(d);
            }

            @Override
            public void onNext(StoreItemsResponse storeItemsResponse) {
                bindSuggestions(storeItemsResponse);
            }

            @Override
            public void onError(Throwable e) {
                // Errors that arrive after the activity has started finishing are ignored.
                if (getActivity().isFinishing()) return;
                try {
                    view.showSignIn();
                } catch (Exception e1) {
                    Logger.logError(logTag, String.valueOf(e1.getMessage()), e1);
                }
            }

            @Override
            public void onComplete() {

            }

            // Copies cart counts onto the suggestions by matching foodItem ids: a cart entry with
            // id 42 and count 2 gives the suggestion with id 42 a count of 2; the inner break
            // means only the first suggestion with a given id receives it.
            public void bindSuggestions(StoreItemsResponse response) {
                if (getActivity().isFinishing()) return;
                try {
                    if (response.isSuccess()) {
                        // Cleared before refilling so a repeated load does not append duplicates
                        // to the list the adapter already holds.
                        suggestions.clear();

                        if (response.storeItems != null && !response.storeItems.isEmpty()) {
                            for (CartItemNew item : CartDatabase.getCartItems(cartSession)) {
                                for (StoreItem result : response.storeItems) {
                                    if (result.foodItem.id == item.foodItem.id) {
                                        result.cartCount = item.cartCount;
                                        break;
                                    }
                                }
                            }
                            suggestions.addAll(response.storeItems);
                        }
                        // Both branches notify the adapter, so a list that became empty is redrawn
                        // empty.
                        if (suggestions.size() > 0) {
                            view.showRetry();
                            adapter.notifyDataSetChanged();
                        } else {
                            view.showSignIn();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        view.showSignIn();
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, String.valueOf(e), e);
                    view.showSignIn();
                }
            }
        });
    }

    /**
     * Hides the cart count, then draws each section of foodItem; each helper skips its section
     * when the data is missing or its view check excludes it.
     */
    private void bindDishDetails() {
        view.setCartCount(View.GONE);

        if (storeItem.foodItem != null) {
            // API 24 and above use the overload that takes compact-mode flags; older versions use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                view.showDescription(Html.fromHtml(storeItem.foodItem.description.trim(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                view.showDescription(Html.fromHtml(storeItem.foodItem.description.trim()));
            }

            showTasteTags(storeItem.foodItem.tasteContents);
            showAllergens(storeItem.foodItem.allergeneContents);
            showIngredients(storeItem.foodItem.ingredients);
            showNutrition(storeItem.foodItem.nutritions);
            showReviews(storeItem.foodItem.reviewContents);

            view.showSoldOut();
        }
    }

    /**
     * Nothing is drawn when view.isFavourite() returns true; otherwise a null or empty list, or a
     * failure while showing the tags, calls view.showError().
     */
    private void showTasteTags(ArrayList<TasteTag> tastetags) {
        try {
            if (!view.isFavourite()) {
                if (tastetags != null && tastetags.size() > 0) {
                    view.showTasteTags(tastetags);
                } else {
                    view.showError();
                }
            }
        } catch (Exception e) {
            view.showError();
        }
    }

    /**
     * Runs only while view.isLoggedIn() returns false; an empty list or a failure inside
     * showAllergens calls view.dismissDialog().
     */
    private void showAllergens(ArrayList<Allergen> allergens) {
        if (!view.isLoggedIn()) {
            if (allergens != null && allergens.size() > 0) {
                try {
                    view.showAllergens(allergens, picasso);
                } catch (Exception e) {
                    view.dismissDialog();
                    Logger.logError(logTag, String.valueOf(e), e);
                }
            } else {
                view.dismissDialog();
            }
        }
    }

    /**
     * The two ifs together draw the section only for a non-null, non-empty list when
     * view.isEligible returns false for the section's title string; an empty list draws nothing.
     */
    private void showIngredients(ArrayList<Ingredient> ingredients) {
        if (ingredients != null && !view.isEligible(getActivity().getString(R.string.ingredients)))
            if (!ingredients.isEmpty()) view.showIngredients(ingredients);
    }

    /**
     * Same rule as showIngredients, checked against the nutritional value title.
     */
    private void showNutrition(ArrayList<Nutrition> nutritions) {
        if (nutritions != null && !view.isEligible(getActivity().getString(R.string.nutritional_value)))
            if (!nutritions.isEmpty()) view.showNutrition(nutritions);
    }

    /**
     * Same rule as showIngredients, checked against the reviews title.
     */
    private void showReviews(ArrayList<DishReview> reviews) {
        if (reviews != null && !view.isEligible(getActivity().getString(R.string.review_s)))
            if (!reviews.isEmpty()) view.showReviews(reviews);
    }

    /**
     * An empty cart also resets the cart-related preferences before the view receives the item
     * count, the cart total and the combo flag.
     */
    public void refreshCart() {
        int total = CartDatabase.getTotalItemCount(cartSession);
        if (total == 0) {
            AppUtils2.resetCartPrefs(prefs);
            AppUtils2.markBpApplied(prefs);
            AppUtils2.setCrossSellingPopupShown(prefs, false);
        }
        view.showStarRating(total, CartDatabase.getCartTotal(cartSession), CartDatabase.isComboEnabled(cartSession));
    }

    /**
     * Reads an optional data string from the result extras; request 12 with "success" reloads the
     * dish by slug, and an OK result for request 109 closes this screen and passes the data on,
     * sent as CANCELED in gift mode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = null;
        Bundle bundle = null;
        if (data != null) bundle = data.getExtras();
        if (bundle != null) result = bundle.getString("data");

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    if (bundle != null && result != null) {
                        if (result.equalsIgnoreCase("success")) {
                            loadItemBySlug();
                        }
                    }
                    break;
                case 109:
                    if (isGiftAMeal) getActivity().setResult(Activity.RESULT_CANCELED, data);
                    else getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 109:
                    if (isGiftAMeal && ApiKeys.isFromCartFlow) {
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    } else if (result != null && (result.equalsIgnoreCase("LocalityChange") || result.equals("cart_items_sold_out"))) {
                        getActivity().setResult(Activity.RESULT_CANCELED, data);
                        getActivity().finish();
                    } else {
                        refreshCartItems();
                    }
                    break;
            }
        }
    }

    /**
     * Draws the image and quantity state only when foodItem is set, but always passes the current
     * locality, which is still null before onLocalityReady runs.
     */
    private void showDish() {
        if (this.storeItem.foodItem != null) {
            view.showDishImage(this.storeItem.foodItem, picasso, cartSession);
            updateItemState(this.storeItem);
        }
        view.showLocality(locality);
    }

    /**
     * A sold-out dish has its count forced to 0 and written back to the cart, and the quantity,
     * discount and price views are hidden in favour of the stock level; otherwise the count is
     * reread from the cart by foodItem id.
     */
    private void updateItemState(StoreItem item) {
        if (item.foodItem.soldOut) {
            item.cartCount = 0;
            CartDatabase.updateItem(item, cartSession);

            view.showQuantity(View.GONE);
            view.showDiscount(View.GONE);
            view.setPrice(View.GONE);
            view.showStockLevel(View.VISIBLE);
            view.showLocality(locality);
        } else {
            item.cartCount = CartDatabase.getQuantity(item.foodItem.id, cartSession);
            view.showDishDetails(item.foodItem, item.cartCount, locality);
        }
    }

    /**
     * Runs after the cart screen closes without ending this one, so suggestion rows show counts
     * changed there; a suggestion whose item is no longer in the cart keeps its old count, since
     * only matches are written.
     */
    private void refreshCartItems() {
        try {
            if (this.suggestions != null && !suggestions.isEmpty()) {
                for (CartItemNew item : CartDatabase.getCartItems(cartSession)) {
                    for (StoreItem result : suggestions) {
                        if (result.foodItem.id == item.foodItem.id) {
                            result.cartCount = item.cartCount;
                            break;
                        }
                    }
                }
                notifyCartChanged();
            }
        } catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e), e);
        }
    }

    /**
     * Every Android call goes through the view's host activity, so the presenter keeps no activity
     * reference of its own.
     */
    private Activity getActivity() {
        return this.view.getHostActivity();
    }

    /**
     * Reads the launch extras: with a parcelled item under data the dish is shown at once and,
     * unless it came from the cart, suggestions are fetched; without one it is loaded by slug. A
     * null bundle skips loading and the transition, but the adapter is still created and attached.
     */
    public void onCreate(Bundle bundle) {
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_product_page);
        RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_product_page);

        if (bundle != null) {
            isGiftAMeal = bundle.getBoolean("isGiftAMeal", false);
            boolean fromQuickview = bundle.getBoolean("is_from_quickview", false);

            // Missing slug and cart_date keys become empty strings rather than null.
            slug = bundle.getString("food_item_slug", "");
            cartDate = bundle.getString("cart_date", "");

            try {
                if (bundle.getParcelable("data") == null) {
                    loadItemBySlug();
                } else {
                    storeItem = bundle.getParcelable("data");
                    // fromCart and position are read back from the foodItem, matching what
                    // loadDish stamps onto it.
                    fromCart = storeItem.foodItem.isFromCart;
                    position = storeItem.foodItem.position;
                    storeItemId = String.valueOf(storeItem.foodItem.id);
                    showDish();
                    if (!fromCart) loadMealSuggestions();
                    try {
                        Map<String, Object> webEngageParams = new HashMap<>();
                        webEngageParams.put("store_item_id", storeItem.foodItem.id);
                        webEngageParams.put("food_type", storeItem.foodItem.foodType);
                        webEngageParams.put("food_course_type", storeItem.foodItem.courseType);
                        webEngageParams.put("food_item_id", storeItem.foodItem.foodItemId);
                        webEngageParams.put("chef_name", storeItem.firstChef == null ? "" : storeItem.firstChef.name == null ? "" : storeItem.firstChef.name);
                        webEngageParams.put("price", storeItem.foodItem.sellPrice);
                        webEngageParams.put("food_item_name", storeItem.foodItem.name);

                        RalronoApp.getInstance().trackWebEngageEvent("", "product_page", webEngageParams);
                    } catch (Exception e) {
                        Logger.logError(logTag, String.valueOf(e.getMessage()), e);
                    }
                }
            } catch (Exception e) {
                Logger.logError(logTag, String.valueOf(e.getMessage()), e);
            }
            setupTransition(fromQuickview);
        }
        // The adapter receives the suggestions list itself, so bindSuggestions and
        // refreshCartItems update it in place; a suggestions response comes through the
        // main-thread scheduler after onCreate returns, by which point the adapter exists.
        adapter = new CrossSellAdapter(view.getHostActivity(), suggestions, picasso, cartSession, this);
        view.setListAdapter(adapter);
    }

    /**
     * Loads the stored locality, then fetches the dish by id with the fromCart and position saved
     * in onCreate; without a storeItemId the fetch is skipped.
     */
    public void onLocalityReady() {
        locality = Locality.loadLocality(cartSession);
        loadDish(fromCart, position);
    }

    /**
     * Brings the cart summary and the dish's count back in line after another screen may have
     * changed the cart.
     */
    public void onResume() {
        refreshCart();
        if (storeItem != null) updateItemState(storeItem);
    }

    public void onDestroy() {
        // Clearing disposes every pending request so no callback reaches the view after
        // destruction, and the container stays usable.
        this.disposables2.clear();
        this.view.hideProgress();
    }

    /**
     * Sets a CANCELED result carrying an empty data string, the redirect flag and, in gift mode
     * only, an isFromCart flag that is the opposite of ApiKeys.isFromCartFlow; it does not finish
     * the activity itself.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("data", "");
        if (isGiftAMeal) {
            if (ApiKeys.isFromCartFlow) intent.putExtra("isFromCart", false);
            else intent.putExtra("isFromCart", true);
        }
        intent.putExtra("redirect_to_cart_meal_type", redirectToCart);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        view.showCakeNotice();
    }

    /**
     * Quick view launches and devices below API 21 keep the default enter transition; others fade
     * in, and the listener removes itself once the fade ends.
     */
    private void setupTransition(boolean isQuickview) {
        if (!isQuickview && android.os.Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setEnterTransition(createFadeTransition());
            getActivity().getWindow().getEnterTransition().addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        getActivity().getWindow().getEnterTransition().removeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Excluding the status and navigation bar backgrounds keeps the system bars out of the fade.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Transition createFadeTransition() {
        Fade fadeTransition = new Fade();
        fadeTransition.excludeTarget(android.R.id.navigationBarBackground, true);
        fadeTransition.excludeTarget(android.R.id.statusBarBackground, true);
        return fadeTransition;
    }

    /**
     * Cross-sell taps pass fromCross true, so the row at position is redrawn and cross-selling
     * events are tracked.
     */
    @Override
    public void onItemIncrement(StoreItem item, int position) {
        if (!ignoreClicks) {
            ignoreClicks = true;
            increaseQuantity(item, true, position);
            ignoreClicks = false;
        }
    }

    @Override
    public void onItemDecrement(StoreItem item, int position) {
        if (!ignoreClicks) {
            ignoreClicks = true;
            decreaseQuantity(item, true, position);
            ignoreClicks = false;
        }
    }

    /**
     * Redraws every suggestion row.
     */
    private void notifyCartChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws one row, passing the item as the change payload.
     */
    private void notifyItemChanged(int position, StoreItem item) {
        adapter.notifyItemChanged(position, item);
    }
}
