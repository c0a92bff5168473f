/*
 * Stores the cart as rows of the cart_item table, keyed by store item id, with static methods that
 * add, decrement, set, reprice and delete rows, read counts and totals, and build the order JSON.
 * Each method that touches the table gets a database from the RalroNoDbHelper and closes it before
 * returning, so no connection is kept between calls. The int results share one code set: 1
 * success, 0 insert failure, -1 meal type conflict, -4 no row touched, -5 quantity capped, -7
 * empty cart, -8 no combo meals, -9 leftover combo items. Server cart alerts reach the reprice and
 * requantity methods through handleCartEvent.
 */
package com.ralrono.cart.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrono.dailymenu.model.ComboMeal;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CartDatabase {
    /**
     * Adds one unit of the item and changes item.cartCount in place. The count is raised and
     * capped at orderableQuantity. For an item not yet counted, the table is then checked for a
     * different meal type. The row is updated by _id and inserted only when no row matched.
     * Returns 1, or -5 when capped (the capped count is still saved), -1 on a meal type conflict,
     * or 0 when the insert fails.
     */
    public static int addOrUpdateItem(StoreItem item,
                                      Date lastUpdated,
                                      RalroNoDbHelper dbHelper) {
        int errorCode = 1;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Increase quantity
        int existingQuantity = item.cartCount;
        // The count from before this increment decides whether this is a new entry: only 0
        // triggers the meal type check below.
        item.cartCount++;
        // Example: with orderableQuantity 3 and cartCount 3, the count becomes 4 here, is cut back
        // to 3, and errorCode becomes -5.
        errorCode = clampQuantity(item);

        // A count of 0 or less after capping skips every write. An orderableQuantity of 0 is one
        // such case, and it returns -5.
        if (item.cartCount > 0) {
            if (existingQuantity == 0) {
                // IS NOT, unlike !=, also matches rows whose meal_type_id is NULL, so any row with
                // a different or missing meal type blocks the new item.
                Cursor cursor = sqLiteDatabase
                        .query("cart_item",
                               new String[]{"meal_type_id"},
                               "meal_type_id IS NOT ?",
                               new String[]{String.valueOf(item.foodItem.mealTypeId)},
                               null,
                               null,
                               null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Old meal type items are present in the cart. So can't proceed to add new item.
                        item.cartCount--;
                        // cartCount is back to its old value of 0, and this code makes the check
                        // below skip all writes.
                        errorCode = -1;
                    }
                    cursor.close();
                }
            }

            // Of the codes listed, only -1 can arise in this method. A -5 from capping falls
            // through, so the capped count is written.
            if (errorCode != -1 && errorCode != -2 && errorCode != -3) {
                ContentValues values = new ContentValues();
                values.put("meal_type_id",
                           item.foodItem.mealTypeId);
                values.put("meal_type", item.foodItem.mealType);
                values.put("food_type", item.foodItem.foodType);
                values.put("min_pre_book_date",
                           item.foodItem.minimumPrebookDate);

                values.put("name", item.foodItem.name);
                values.put("sell_price", item.foodItem.sellPrice);
                values.put("orderable_quantity",
                           item.foodItem.orderableQuantity);
                values.put("is_combo_meal",
                           item.foodItem.isComboMeal ? 1 : 0);
                values.put("orderable_combo_quantity",
                           item.foodItem.remainingQuantityForCombo);
                values.put("quantity", item.cartCount);

                // Updating first means an existing row keeps its food_item_id and time_stamp; the
                // insert branch adds those columns only for a new row.
                int rowsUpdated = sqLiteDatabase.update("cart_item",
                                                        values,
                                                        "_id = ?",
                                                        new String[]{String.valueOf(item.foodItem
                                                                                            .id)});
                if (rowsUpdated < 1) {
                    // Insert
                    values.put("_id", item.foodItem.id);
                    values.put("food_item_id", item.foodItem
                            .foodItemId);
                    values.put("time_stamp",
                               lastUpdated.getTime());
                    // SQLiteDatabase.insert returns -1 when the row cannot be written, for example
                    // on a constraint failure, and that maps to result 0.
                    long rowId = sqLiteDatabase.insert("cart_item",
                                                       null,
                                                       values);
                    if (rowId == -1) {
                        errorCode = 0;
                    }
                }
            }

        }

        // The database is closed on every path, the meal type rejection included, before the code
        // is returned.
        sqLiteDatabase.close();
        return errorCode;
    }

    /**
     * Takes one unit off and changes item.cartCount in place. A remaining count above 0 rewrites
     * the row; otherwise the row is deleted. Returns 1, or -4 when no row had this _id.
     * min_pre_book_date is not part of this update, so its stored value stays as it is.
     */
    public static int removeItem(StoreItem item,
                                 RalroNoDbHelper dbHelper) {
        int errorCode = 1;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        // Decrease quantity
        item.cartCount--;
        // Example: a cartCount of 3 drops to 2 and the row is updated; a cartCount of 1 drops to 0
        // and the row is deleted.
        if (item.cartCount > 0) {
            ContentValues values = new ContentValues();
            values.put("meal_type_id",
                       item.foodItem.mealTypeId);
            values.put("meal_type", item.foodItem.mealType);
            values.put("food_type", item.foodItem.foodType);
            values.put("name", item.foodItem.name);
            values.put("sell_price", item.foodItem.sellPrice);
            values.put("orderable_quantity",
                       item.foodItem.orderableQuantity);
            values.put("is_combo_meal",
                       item.foodItem.isComboMeal ? 1 : 0);
            values.put("orderable_combo_quantity",
                       item.foodItem.remainingQuantityForCombo);
            values.put("quantity", item.cartCount);

            int rowsUpdated = sqLiteDatabase.update("cart_item",
                                                    values,
                                                    "_id = ?",
                                                    new String[]{String.valueOf(item.foodItem.id)});
            if (rowsUpdated < 1) {
                errorCode = -4;
            }
        } else {
            // Remove item from cart
            final int rowsAffected = sqLiteDatabase
                    .delete("cart_item",
                            "_id = ?",
                            new String[]{String.valueOf(item.foodItem.id)});
            if (rowsAffected < 1) {
                errorCode = -4;
            }
        }

        sqLiteDatabase.close();

        return errorCode;
    }

    /**
     * Saves whatever cartCount the caller has set, capped at orderableQuantity, and never inserts.
     * A count of 0 or less deletes the row. An update or delete that matches no row gives -4,
     * which also replaces a -5 from capping.
     */
    public static int updateItem(StoreItem item,
                                 RalroNoDbHelper dbHelper) {
        int errorCode = -4;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        // Example: a cartCount of 7 with orderableQuantity 5 is saved as 5, the item object is
        // changed to 5 as well, and the result is -5 if the row exists.
        errorCode = clampQuantity(item);

        if (item.cartCount > 0) {
            ContentValues values = new ContentValues();
            values.put("meal_type_id",
                       item.foodItem.mealTypeId);
            values.put("meal_type", item.foodItem.mealType);
            values.put("food_type", item.foodItem.foodType);
            values.put("min_pre_book_date",
                       item.foodItem.minimumPrebookDate);

            values.put("name", item.foodItem.name);
            values.put("sell_price", item.foodItem.sellPrice);
            values.put("orderable_quantity",
                       item.foodItem.orderableQuantity);
            values.put("is_combo_meal",
                       item.foodItem.isComboMeal ? 1 : 0);
            values.put("orderable_combo_quantity",
                       item.foodItem.remainingQuantityForCombo);
            values.put("quantity", item.cartCount);

            int rowsUpdated = sqLiteDatabase.update("cart_item",
                                                    values,
                                                    "_id = ?",
                                                    new String[]{String.valueOf(item.foodItem.id)});
            if (rowsUpdated < 1) {
                errorCode = -4;
            }
        } else {
            // Remove item from cart
            final int rowsAffected = sqLiteDatabase
                    .delete("cart_item",
                            "_id = ?",
                            new String[]{String.valueOf(item.foodItem.id)});
            if (rowsAffected < 1) {
                errorCode = -4;
            }
        }

        sqLiteDatabase.close();

        return errorCode;
    }

    /**
     * Writes each changed dish's price into the row whose _id equals storeItemId. Dishes not in
     * the cart match no row and are skipped without any error. A null or empty list returns before
     * a database is opened.
     */
    public static void updatePrices(List<ChangedDish> modifiedFoodItems,
                                    RalroNoDbHelper dbHelper) {
        if (modifiedFoodItems == null || modifiedFoodItems.isEmpty()) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        for (ChangedDish changedDish : modifiedFoodItems) {
            ContentValues values = new ContentValues();
            values.put("sell_price", changedDish.price);
            String[] whereVal = new String[]{String.valueOf(changedDish.storeItemId)};
            sqLiteDatabase.update("cart_item",
                                  values,
                                  "_id =?",
                                  whereVal);
        }

        sqLiteDatabase.close();
    }

    /**
     * Lowers each listed dish to its available quantity, or deletes its row when availableQuantity
     * is 0 or less. A null or empty list does nothing.
     */
    public static void updateQuantities(List<ChangedDish> modifiedFoodItems,
                                        RalroNoDbHelper dbHelper) {

        if (modifiedFoodItems == null || modifiedFoodItems.isEmpty()) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        for (ChangedDish changedDish : modifiedFoodItems) {

            if (changedDish.availableQuantity > 0) {
                String[] whereVal = new String[]{String.valueOf(changedDish.storeItemId),
                                                 String.valueOf(changedDish.availableQuantity)};
                ContentValues values = new ContentValues();
                values.put("orderable_quantity",
                           changedDish.availableQuantity);
                values.put("quantity",
                           changedDish.availableQuantity);
                // The quantity >? condition makes this update only reduce counts. A row holding 5
                // with 3 available becomes 3 for both quantity and orderable_quantity. A row
                // holding 2 is left alone, and that includes its orderable_quantity.
                sqLiteDatabase.update("cart_item",
                                      values,
                                      "_id =? AND quantity >?",
                                      whereVal);
            } else {
                // Dish is sold out. So remove it from cart.
                String[] whereVal = new String[]{String.valueOf(changedDish.storeItemId)};
                sqLiteDatabase.delete("cart_item",
                                      "_id =?",
                                      whereVal);
            }
        }

        sqLiteDatabase.close();
    }

    /**
     * Applies both kinds of change to each dish. Sold-out dishes are deleted. Others get the new
     * price and are then cut down to the available amount when their quantity exceeds it.
     */
    public static void updatePricesAndQuantities(List<ChangedDish> modifiedFoodItems,
                                                 RalroNoDbHelper dbHelper) {
        if (modifiedFoodItems == null || modifiedFoodItems.isEmpty()) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        for (ChangedDish changedDish : modifiedFoodItems) {
            if (changedDish.availableQuantity > 0) {
                // Update price
                ContentValues values = new ContentValues();
                values.put("sell_price", changedDish.price);
                String[] whereVal = new String[]{String.valueOf(changedDish.storeItemId),
                                                 String.valueOf(changedDish.price)};
                // The IS NOT condition limits this write to rows whose stored price differs from
                // the new one.
                sqLiteDatabase.update("cart_item",
                                      values,
                                      "_id =? AND sell_price IS NOT ?",
                                      whereVal);


                // Update quantities (the price stays in the same values)
                whereVal = new String[]{String.valueOf(changedDish.storeItemId), String.valueOf(changedDish.availableQuantity)};
                values.put("orderable_quantity",
                           changedDish.availableQuantity);
                values.put("quantity",
                           changedDish.availableQuantity);
                // A row whose quantity is already at or below availableQuantity is not matched
                // here, so its orderable_quantity stays as stored.
                sqLiteDatabase.update("cart_item",
                                      values,
                                      "_id =? AND quantity >?"
                        , whereVal);
            } else {
                // Dish is sold out. So remove it from cart.
                String[] whereVal = new String[]{String.valueOf(changedDish.storeItemId)};
                sqLiteDatabase.delete("cart_item",
                                      "_id =?",
                                      whereVal);
            }
        }

        sqLiteDatabase.close();
    }

    /**
     * Caps only the upper bound. A count above orderableQuantity is set to it in place and -5 is
     * returned; otherwise 1 is returned. Zero or negative counts pass through unchanged.
     */
    private static int clampQuantity(StoreItem item) {
        int errorCode = 1;
        if (item.cartCount > item.foodItem.orderableQuantity) {
            item.cartCount = item.foodItem.orderableQuantity;
            errorCode = -5;
        }

        return errorCode;
    }

    /**
     * Returns the stored quantity of the row with this _id, or 0 when the item is not in the cart.
     */
    public static int getQuantity(long itemId,
                                  RalroNoDbHelper dbHelper) {
        int quantity = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .query("cart_item",
                       new String[]{"quantity"},
                       "_id = ?",
                       new String[]{String.valueOf(itemId)},
                       null,
                       null,
                       null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return quantity;
    }

    /**
     * Reads every row with a quantity above 0 into a new CartItemNew. Its constructor supplies the
     * FoodItem and Chef objects that the fields below are written into. An empty table gives an
     * empty list.
     */
    public static ArrayList<CartItemNew> getCartItems(RalroNoDbHelper dbHelper) {
        ArrayList<CartItemNew> cartItems = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .query("cart_item",
                       new String[]{"_id",
                                    "food_item_id",
                                    "meal_type_id",
                                    "meal_type",
                                    "food_type",
                                    "min_pre_book_date",
                                    "name",
                                    "sell_price",
                                    "orderable_quantity",
                                    "is_combo_meal",
                                    "orderable_combo_quantity",
                                    "quantity",
                                    "time_stamp"
                       },
                       "quantity > ?",
                       new String[]{"0"},
                       null,
                       null,
                       null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CartItemNew item = new CartItemNew();
                item.foodItem.id = cursor.getLong(cursor.getColumnIndex("_id"));
                item.foodItem.foodItemId = cursor
                        .getLong(cursor.getColumnIndex("food_item_id"));
                item.foodItem.mealTypeId = cursor
                        .getInt(cursor.getColumnIndex("meal_type_id"));
                item.foodItem.mealType = cursor
                        .getString(cursor.getColumnIndex("meal_type"));
                item.foodItem.foodType = cursor
                        .getString(cursor.getColumnIndex("food_type"));
                item.foodItem.minimumPrebookDate = cursor
                        .getString(cursor.getColumnIndex("min_pre_book_date"));
                item.foodItem.name = cursor.getString(cursor.getColumnIndex("name"));
                item.foodItem.sellPrice = cursor.getFloat(cursor.getColumnIndex("sell_price"));
                item.foodItem.orderableQuantity = cursor.getInt(cursor.getColumnIndex
                                                                        ("orderable_quantity"));
                // The write methods store is_combo_meal as 1 or 0; any other stored value reads as
                // false.
                item.foodItem.isComboMeal = cursor.getInt(cursor.getColumnIndex
                                                                  ("is_combo_meal")) == 1;
                item.foodItem.remainingQuantityForCombo = cursor
                        .getInt(cursor.getColumnIndex
                                        ("orderable_combo_quantity"));

                item.cartCount = cursor.getInt(cursor.getColumnIndex("quantity"));
                // time_stamp holds epoch milliseconds from Date.getTime, which this class writes
                // only when a row is inserted.
                item.lastUpdated.setTime(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                cartItems.add(item);
            }
            cursor.close();
        }

        sqLiteDatabase.close();

        return cartItems;
    }

    /**
     * Sums quantity over all rows, so 2 of one dish and 3 of another counts 5. Unlike
     * getCartItems, it has no quantity > 0 filter.
     */
    public static int getTotalItemCount(RalroNoDbHelper dbHelper) {
        int itemCount = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        String sql = String.format("SELECT SUM(%s) AS %s FROM %s",
                                   "quantity",
                                   "total_items",
                                   "cart_item");

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                itemCount = cursor.getInt(
                        cursor.getColumnIndex("total_items"));
            }

            cursor.close();
        }

        sqLiteDatabase.close();
        return itemCount;
    }

    /**
     * Adds sellPrice times cartCount over the rows from getCartItems in float arithmetic. For
     * example, 2 × 45.5 plus 1 × 30 gives 121.0, and an empty cart gives 0.
     */
    public static float getCartTotal(RalroNoDbHelper dbHelper) {
        float total = 0;
        ArrayList<CartItemNew> cartItems = getCartItems(dbHelper);
        for (CartItemNew item : cartItems) {
            total += (item.foodItem.sellPrice * item.cartCount);
        }

        return total;
    }

    /**
     * Starts from the daily menu date read from prefs. When the cart has rows, that same Date
     * object is overwritten with the time_stamp of the single row the LIMIT 1 query returns. The
     * query has no ORDER BY, so which row that is depends on SQLite.
     */
    public static Date getLatestTimeStamp(RalroNoDbHelper dbHelper, AppPreferences prefs) {
        Date date = AppUtils2.getDailyMenuDate(prefs);
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .query("cart_item",
                       new String[]{"time_stamp"},
                       null,
                       null,
                       null,
                       null,
                       null,
                       String.valueOf(1));

        if (cursor != null) {
            if (cursor.moveToNext()) {
                date.setTime(cursor.getLong(cursor.getColumnIndex("time_stamp")));
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return date;
    }

    /**
     * Returns the meal_type_id of the single row the LIMIT 1 query yields, or -1 for an empty
     * cart.
     */
    public static int getFirstMealTypeId(RalroNoDbHelper dbHelper) {
        int mealType = -1;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .query("cart_item",
                       new String[]{"meal_type_id"},
                       null,
                       null,
                       null,
                       null,
                       null,
                       String.valueOf(1));

        if (cursor != null) {
            if (cursor.moveToNext()) {
                mealType = cursor.getInt(cursor.getColumnIndex("meal_type_id"));
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return mealType;
    }

    /**
     * Reads meal_type the same way as getFirstMealTypeId. An empty cart returns the initial empty
     * string unchanged.
     */
    public static String getFirstMealType(RalroNoDbHelper dbHelper) {
        String mealType = "";
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .query("cart_item",
                       new String[]{"meal_type"},
                       null,
                       null,
                       null,
                       null,
                       null,
                       String.valueOf(1));

        if (cursor != null) {
            if (cursor.moveToNext()) {
                mealType = cursor.getString(cursor.getColumnIndex("meal_type"));
            }
            cursor.close();
        }

        sqLiteDatabase.close();
        return mealType;
    }

    public static boolean isComboEnabled(RalroNoDbHelper dbHelper) {
        return false;
    }

    /**
     * Resets the extra_items_in_combo preference first, so no count from an earlier check
     * survives. Then returns -7 when the quantities sum below 1, the combo check result when
     * combos are enabled, or 1 otherwise.
     */
    public static int validateCart(RalroNoDbHelper dbHelper,
                                   AppPreferences prefs) {
        int errorCode = 1;

        prefs.putInt("extra_items_in_combo", 0);
        int totalCount = getTotalItemCount(dbHelper);
        if (totalCount < 1) {
            errorCode = -7;
        } else if (isComboEnabled(dbHelper)) {
            errorCode = checkComboRules(dbHelper, prefs);
        }

        return errorCode;
    }

    /**
     * Checks whether cart quantities divide evenly into combos. Returns -8 when no combo meals
     * exist, -7 when no row has a positive quantity, -9 when items are left over (the leftover
     * count is stored in the extra_items_in_combo preference), and 1 otherwise.
     */
    private static int checkComboRules(RalroNoDbHelper dbHelper,
                                       AppPreferences prefs) {
        int errorCode = 1;
        ArrayList<ComboMeal> comboMeals = ComboMeal.getComboMeals(dbHelper);
        if (comboMeals.isEmpty()) {
            errorCode = -8;
        } else {
            ArrayList<CartItemNew> cartItems = getCartItems(dbHelper);
            if (cartItems.isEmpty()) {
                return -7;
            }
            int vegCount = 0;
            int nonVegCount = 0;
            for (CartItemNew item : cartItems) {
                // Any foodType other than veg, in any letter case, is counted as non-veg.
                if (item.foodItem.foodType.equalsIgnoreCase("veg")) {
                    vegCount += item.cartCount;
                } else {
                    nonVegCount += item.cartCount;
                }
            }

            ComboMeal vegComboMeal = null;
            ComboMeal nonVegComboMeal = null;

            // Keeps the first active veg combo and the first active non-veg combo in list order.
            // Inactive ones are ignored, and the loop stops as soon as both are found.
            for(ComboMeal comboMeal: comboMeals) {
                if (vegComboMeal == null && comboMeal.active && comboMeal.isVeg) {
                    vegComboMeal = comboMeal;
                    continue;
                }

                if (nonVegComboMeal == null && comboMeal
                        .active && !comboMeal.isVeg) {
                    nonVegComboMeal = comboMeal;
                }

                if (vegComboMeal != null && nonVegComboMeal != null) {
                    break;
                }
            }

            int extraItems = 0;

            // A missing combo, or one with numberOfItems of 0 or less, skips its step, which also
            // avoids a modulo by zero. Without a usable veg combo, veg items are not counted at
            // all.
            if (vegComboMeal != null && vegComboMeal.numberOfItems > 0) {
                extraItems += vegCount % vegComboMeal.numberOfItems;
            }

            // Leftover veg items are carried into the non-veg combo count
            if (nonVegComboMeal != null && nonVegComboMeal.numberOfItems > 0) {
                extraItems = (extraItems + nonVegCount) % nonVegComboMeal.numberOfItems;
            }

            // Example: combos of 3 veg and 2 non-veg, with 5 veg and 3 non-veg items, give 5 % 3 =
            // 2, then (2 + 3) % 2 = 1, so the result is -9 with 1 extra item. With 4 veg and 3
            // non-veg items the steps give 1, then 0, and the cart passes.
            if (extraItems != 0) {
                errorCode = -9;
                prefs.putInt("extra_items_in_combo", extraItems);
            } else {
                prefs.putInt("extra_items_in_combo", 0);
            }
        }
        return errorCode;
    }

    /**
     * Deletes every row, whatever its quantity.
     */
    public static void clearCart(RalroNoDbHelper dbHelper) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.delete("cart_item", null, null);
        sqLiteDatabase.close();
    }

    /**
     * Internal codes that handleCartEvent maps each repairable alert type to before it picks the
     * repair method.
     */
    private static final int FIX_PRICE = 0;
    private static final int FIX_QUANTITY = 1;
    private static final int FIX_BOTH = 2;

    /**
     * Handles a server cart alert. For a price change, insufficient inventory, or both, it repairs
     * the local rows from changedDishes. If finishScreen is set, it then ends the activity with
     * RESULT_CANCELED and an intent carrying data review_cart, the alert type and the message. Any
     * other type runs proceedAction on the UI thread when one is given. Exceptions, such as the
     * one a null type raises at equals, are logged and swallowed.
     */
    public static void handleCartEvent(CartAlert cartAlert,
                                       Activity activity,
                                       boolean finishScreen,
                                       Runnable proceedAction,
                                       RalroNoDbHelper dbHelper) {
        try {
            if (cartAlert.type.equals("dish_price_changed") ||
                cartAlert.type
                        .equals("insufficient_inventory") ||
                cartAlert.type
                        .equals(
                                "dish_price_changed_and_dish_sold_out"))
            {
                // The outer condition admits only these three strings, so eventType is never still
                // -1 when the second switch runs.
                int eventType = -1;
                switch (cartAlert.type) {
                    case "dish_price_changed":
                        eventType = FIX_PRICE;
                        break;
                    case "insufficient_inventory":
                        eventType = FIX_QUANTITY;
                        break;
                    case "dish_price_changed_and_dish_sold_out":
                        eventType = FIX_BOTH;
                        break;
                }
                switch (eventType) {
                    case FIX_PRICE:
                        updatePrices(cartAlert.changedDishes, dbHelper);
                        break;
                    case FIX_QUANTITY:
                        updateQuantities(cartAlert.changedDishes, dbHelper);
                        break;
                    case FIX_BOTH:
                        updatePricesAndQuantities(cartAlert.changedDishes, dbHelper);
                        break;
                }

                // The rows are repaired before this point, so the corrected cart is already stored
                // when the result is delivered.
                if (finishScreen) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", "review_cart");
                    resultIntent.putExtra("type", cartAlert.type);
                    resultIntent.putExtra("message", String.valueOf(cartAlert.message));
                    activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                    activity.finish();
                }
            } else {
                // Proceed
                if (proceedAction != null) {
                    // runOnUiThread runs the action at once when already on the UI thread;
                    // otherwise it posts the action to that thread.
                    activity.runOnUiThread(proceedAction);
                }
            }
        } catch (Exception e) {
            Logger.logException(CartDatabase.class.getName(), String.valueOf(e), e);
        }
    }


    /**
     * Builds an object shaped as formatted delivery date, then meal type id, then order_items as
     * an array of item_id, quantity and price. The meal type key is taken from the first item
     * alone. An empty list, or an exception while building, yields an empty object.
     */
    public static JsonObject buildOrderJson
            (List<CartItemNew> cartItems, Date deliveryDateTimeStamp) {

        JsonObject rootJson = new JsonObject();

        if(!cartItems.isEmpty()) {
            String mealTypeIdKey = String.valueOf(cartItems.get(0).foodItem.mealTypeId);
            JsonObject mealTypesJson = new JsonObject();
            try {

                JsonObject orderItemsJson = new JsonObject();
                JsonArray orderItemsArrayJson = new JsonArray();
                for(CartItemNew oi : cartItems) {
                    JsonObject oiJson = new JsonObject();
                    // Items with a count of 0 or less are left out. If all of them are, the date
                    // key still maps to an empty meal type object.
                    if(oi.cartCount > 0) {
                        oiJson.addProperty("item_id", oi.foodItem.id);
                        oiJson.addProperty("quantity", oi.cartCount);
                        oiJson.addProperty("price", oi.foodItem.sellPrice);
                        orderItemsArrayJson.add(oiJson);
                    }
                }

                if(orderItemsArrayJson.size() > 0) {
                    orderItemsJson.add("order_items",
                                       orderItemsArrayJson);
                    mealTypesJson.add(mealTypeIdKey,
                                      orderItemsJson);
                }
                // Example: items 12 (2 at 40.0) and 15 (1 at 55.0) with meal type 3 give
                // {"<date>":{"3":{"order_items":[{"item_id":12,"quantity":2,"price":40.0},{"item_id":15,"quantity":1,"price":55.0}]}}},
                // where the date text is whatever formatDateString produces.
                rootJson.add(AppUtils2.formatDateString
                                      (deliveryDateTimeStamp), mealTypesJson);
            } catch (Exception e) {
                Logger.logException(CartDatabase.class.getName(), String.valueOf(e.getMessage()), e);
                rootJson = new JsonObject();
            }

        }
        return rootJson;
    }
}
