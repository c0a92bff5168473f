/*
 * Drives a screen that lists the store items of one flavour. It restores the flavour from a
 * Bundle, shows its name and description, and binds the items to a FlavourAdapter whose dish, add
 * and remove clicks come back here. Cart counts live on each StoreItem and are kept in step with
 * the cart database on resume and after each add or remove, with single rows refreshed through
 * notifyItemChanged. picasso, cartSession and serverClock are filled by the members injector after
 * construction. restoreState must run before onResume, which needs the list and adapter that
 * restoreState sets up.
 */
package com.ralrono.dailymenu.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.dailymenu.adapter.FlavourAdapter;
import com.ralrono.dailymenu.contract.SearchContract;
import com.ralrono.dailymenu.model.MultiStoreItem;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DailyMenuPresenter3 extends BasePresenter<SearchContract.SearchView2> implements FlavourAdapter.FlavourActionListener {
    private MultiStoreItem multiStoreItem;
    protected Picasso picasso;
    protected RalroNoDbHelper cartSession;
    protected AppPreferences serverClock;
    /**
     * Replaced in restoreState by the daily menu date taken from serverClock, and passed to every
     * cart add.
     */
    private Date menuDate = new Date();
    private FlavourAdapter adapter;

    protected DailyMenuPresenter3(SearchContract.SearchView2 view) {
        super(view);
    }

    /**
     * Reads the flavour from outState under the key data. With no bundle it leaves an empty
     * MultiStoreItem and creates no adapter.
     */
    public void restoreState(Bundle inState, Bundle outState) {
        menuDate = AppUtils2.getDailyMenuDate(serverClock);
        if (outState != null) {
            multiStoreItem = outState.getParcelable("data");
            if (multiStoreItem!=null) {
                // String.valueOf turns a null name into the text null instead of throwing.
                view.showHint(String.valueOf(multiStoreItem.multiFlavour.name));
                // Long descriptions are cut to 110 characters until expanded
                if (String.valueOf(multiStoreItem.multiFlavour.description).length() > 110)
                    view.showSuggestion(multiStoreItem.multiFlavour.description.substring(0, 110) + "... Read More");
                else
                    view.showQuery(String.valueOf(multiStoreItem.multiFlavour.description));
                // The adapter reports dish, add and remove clicks back through this presenter as
                // its FlavourActionListener.
                adapter = new FlavourAdapter(picasso, cartSession, multiStoreItem.storeItems, view.getHostActivity(), this);
                view.setAdapter(adapter);
            }
        } else {
            multiStoreItem = new MultiStoreItem();
        }
    }

    /**
     * Refreshes counts each time the screen returns, since the cart may have changed on the dish
     * page opened from here.
     */
    public void onResume() {
        if (view.getHostActivity() instanceof QuickView)
            ((QuickView) view.getHostActivity()).hideMessage();
        syncCartQuantities();
    }

    public void onPause() {
        dispose();
    }

    /**
     * Matches each list item to a cart row by foodItem.id and copies the cart count, and sets the
     * count to 0 for items not in the cart. Only rows whose count changes are notified. For
     * example, with a cart holding id 7 at count 2, an item 7 showing 0 becomes 2 and an item 9
     * showing 1 becomes 0, and both rows refresh. The nested loops cost the number of items times
     * the number of cart rows.
     */
    private void syncCartQuantities() {
        ArrayList<CartItemNew> cartItemsNews = CartDatabase.getCartItems(cartSession);
        int size = multiStoreItem.storeItems.size();

        if (!cartItemsNews.isEmpty()) {
            for (int i = 0; i < size; i++) {
                boolean storeItemFound = false;
                StoreItem storeItem = multiStoreItem.storeItems.get(i);
                for (CartItemNew cartItemNew:cartItemsNews){
                    // An item with no foodItem never matches, so it falls through to the reset
                    // below.
                    if(storeItem.foodItem!=null && storeItem.foodItem.id == cartItemNew.foodItem.id){
                        storeItemFound = true;
                        if(storeItem.cartCount!=cartItemNew.cartCount){
                            storeItem.cartCount = cartItemNew.cartCount;
                            adapter.notifyItemChanged(i, storeItem);
                        }
                        break;
                    }
                }
                if (!storeItemFound && storeItem.cartCount != 0) {
                    storeItem.cartCount = 0;
                    adapter.notifyItemChanged(i, storeItem);
                }
            }
        } else {
            // An empty cart makes every nonzero count stale, so each one is zeroed without any
            // matching.
            for (int i = 0; i < size; i++) {
                StoreItem storeItem = multiStoreItem.storeItems.get(i);
                if (storeItem.cartCount != 0) {
                    storeItem.cartCount = 0;
                    adapter.notifyItemChanged(i, storeItem);
                }
            }
        }
    }

    /**
     * Switches the description between its 110-character cut and the full text, using the Read
     * More suffix to tell which is shown. A 200-character description shows as 123 characters
     * ending in Read More. A tap shows all 200 plus Read Less, and the next tap cuts it again.
     * Text that fits in 110 characters was never cut and is left alone.
     */
    public void toggleReadMore(TextView suggestion) {
        if (suggestion.getText().toString().length() > 110) {
            if (suggestion.getText().toString().endsWith("Read More"))
                view.saveQuery(multiStoreItem.multiFlavour.description + " Read Less");
            else
                view.showSuggestion(multiStoreItem.multiFlavour.description.substring(0, 110) + "... Read More");
        }
    }

    /**
     * Analytics failures are caught and logged so they never stop the dish page from opening. The
     * host activity gets the result under request code 38, and the extras mark the launch as
     * coming from the quick view.
     */
    @Override
    public void onDishClicked(final StoreItem storeItem) {
        try{
            RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_product_page),"quick_view","dish_click",storeItem.foodItem.name,1L);
            RalronoApp.getInstance().trackProductAction(1,"QuickView Flavour ViewAll",String.valueOf(storeItem.foodItem.id),String.valueOf(storeItem.foodItem.name),String.valueOf(storeItem.foodItem.courseType),String.valueOf(storeItem.foodItem.foodType),"","");
        }catch (Exception ex){
            Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
        }
        Intent intent = new Intent(view.getHostActivity(), DishViewActivity.class);
        intent.putExtra("data", storeItem);
        intent.putExtra("isGiftAMeal", false);
        intent.putExtra("is_from_quickview", true);
        view.getHostActivity().startActivityForResult(intent, 38);
    }

    /**
     * On success the row is tracked and refreshed. Any response code not handled below produces no
     * dialog and no row refresh.
     */
    @Override
    public void onAddClicked(final StoreItem storeItem, final int position) {
        try {
            int responseCode;
            // 1: added; -1 to -3: cart conflicts with this item, offer to clear it; -5 and -6: order limit reached
            if ((responseCode = CartDatabase.addOrUpdateItem(storeItem, menuDate, cartSession))
                    == 1) {
                // cartCount is read after addOrUpdateItem, so it holds the updated count. A value
                // of 1 means this was the first unit, and only that case sends product action 0.
                if (storeItem.cartCount == 1) {
                    try {
                        RalronoApp.getInstance().trackProductAction(0, "Daily Menu", String.valueOf(storeItem.foodItem.id), storeItem.foodItem.name, storeItem.foodItem.courseType, storeItem.foodItem.foodType, "", "");
                    } catch (Exception ex) {
                        Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
                    }
                }
                RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_multi_flavour), view.getHostActivity().getString(R.string.ga_category_button), "QtyIncrease", "qty_modify", (long) 1);
                try {
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put("store_item_id", storeItem.foodItem.id);
                    properties.put("food_type", storeItem.foodItem.foodType);
                    properties.put("food_course_type", storeItem.foodItem.courseType);
                    properties.put("food_item_id", storeItem.foodItem.foodItemId);
                    properties.put("chef_name", storeItem.firstChef == null ? "" : storeItem.firstChef.name == null ? "" : storeItem.firstChef.name);
                    properties.put("price", storeItem.foodItem.sellPrice);
                    properties.put("food_item_name", storeItem.foodItem.name);
                    RalronoApp.getInstance().trackWebEngageEvent("", "QtyIncrease", properties);
                } catch (Exception ex) {
                    Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
                }
                adapter.notifyItemChanged(position, storeItem);
                ((QuickView) view.getHostActivity()).hideMessage();
            } else if (responseCode == -1
                    || responseCode == -2
                    || responseCode == -3) {
                // On OK the cart is cleared and the add is retried by calling this method again,
                // so the retry goes through the same code checks.
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CartDatabase.clearCart(cartSession);
                        onAddClicked(storeItem, position);
                    }
                };
                // On Cancel the host finishes with RESULT_CANCELED and a
                // redirect_to_cart_meal_type flag set to true in the result intent.
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            final Intent intent = new Intent();
                            intent.putExtra("data", "");
                            intent.putExtra("redirect_to_cart_meal_type", true);
                            view.getHostActivity().setResult(Activity.RESULT_CANCELED, intent);
                            view.getHostActivity().finish();
                        } catch (Exception ex) {
                            Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
                        }
                    }
                };
                AppUtils2.showCustomDialog(view.getHostActivity(), null, view.getHostActivity().getString(R.string.single_meal_msg), positiveListener, negativeListener, view.getHostActivity().getString(R.string.button_ok), view.getHostActivity().getString(R.string.button_cancel));
            } else if (responseCode == -5) {
                AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.msg_max_order_limit), view.getHostActivity());
            } else if (responseCode == -6) {
                AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.msg_max_order_limit), view.getHostActivity());
            }
        } catch (Exception ex) {
            Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
        }
    }

    @Override
    public void onRemoveClicked(final StoreItem storeItem, int position) {
        try {
            // With a count of 0 nothing happens: no database call and no row refresh.
            if (storeItem.cartCount > 0) {
                int responseCode;
                // 1: removed; -4: reset the count shown for this item
                if ((responseCode = CartDatabase.removeItem(storeItem, cartSession)) == 1) {
                    // A count of 0 here means the last unit was removed, and only that case is
                    // sent as product action 3.
                    if(storeItem.cartCount <= 0){
                        try {
                            RalronoApp.getInstance().trackProductAction(3, view.getHostActivity().getString(R.string.ga_screen_multi_flavour), String.valueOf(storeItem.foodItem.id), storeItem.foodItem.name, storeItem.foodItem.courseType, storeItem.foodItem.foodType, "", "");
                        } catch (Exception ex) {
                            Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
                        }
                    }
                    RalronoApp.getInstance().trackEvent("DailyMenu", "button", "QtyDecrease", "qty_modify", (long) 1);
                    try {
                        Map<String, Object> properties = new HashMap<String, Object>();
                        properties.put("store_item_id", storeItem.foodItem.id);
                        properties.put("food_type", storeItem.foodItem.foodType);
                        properties.put("food_course_type", storeItem.foodItem.courseType);
                        properties.put("food_item_id", storeItem.foodItem.foodItemId);
                        properties.put("chef_name", storeItem.firstChef == null ? "" : storeItem.firstChef.name == null ? "" : storeItem.firstChef.name);
                        properties.put("price", storeItem.foodItem.sellPrice);
                        properties.put("food_item_name", storeItem.foodItem.name);
                        RalronoApp.getInstance().trackWebEngageEvent("", "QtyDecrease", properties);
                    } catch (Exception ex) {
                        Logger.logError(getClass().getName(), String.valueOf(ex.getMessage()), ex);
                    }
                } else if (responseCode == -4) {
                    storeItem.cartCount = 0;
                }
                // The row is refreshed whatever the response code, so a reset to 0 after -4 also
                // shows.
                adapter.notifyItemChanged(position, storeItem);
                ((QuickView) view.getHostActivity()).hideMessage();
            }
        } catch (Exception ex) {
            // This log uses String.valueOf(ex), which includes the exception class, unlike the
            // message-only logs elsewhere in the class.
            Logger.logError(getClass().getName(), String.valueOf(ex), ex);
        }
    }
}
