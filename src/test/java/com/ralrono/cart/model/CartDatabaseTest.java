/*
 * Checks CartDatabase's rules directly against a database helper on a plain Application, with no
 * screens. dish builds a minimal StoreItem priced at 100, with a chosen meal type and orderable
 * quantity. The tests read addOrUpdateItem's return as a code: 1 when the dish is added, -5 past
 * the quantity cap, and -1 for a different meal type.
 */
package com.ralrono.cart.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrono.dailymenu.model.FoodItem;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartDatabaseTest {

    private final RalroNoDbHelper db = new RalroNoDbHelper(RuntimeEnvironment.getApplication());

    private static StoreItem dish(long id, int mealTypeId, int orderable) {
        StoreItem item = new StoreItem();
        item.foodItem = new FoodItem();
        item.foodItem.id = id;
        item.foodItem.name = "Dish " + id;
        item.foodItem.mealTypeId = mealTypeId;
        item.foodItem.sellPrice = 100f;
        item.foodItem.orderableQuantity = orderable;
        return item;
    }

    @Test
    public void quantitiesAreCappedAndRemovedAtZero() {
        // The cap is 2: two adds succeed and the third returns -5, so the quantity stays at 2 and
        // the total is 2 × 100 = 200.
        StoreItem soup = dish(1, 1, 2);
        assertEquals(1, CartDatabase.addOrUpdateItem(soup, new Date(), db));
        assertEquals(1, CartDatabase.addOrUpdateItem(soup, new Date(), db));
        assertEquals(-5, CartDatabase.addOrUpdateItem(soup, new Date(), db));
        assertEquals(2, CartDatabase.getQuantity(1, db));
        assertEquals(200f, CartDatabase.getCartTotal(db), 0.001f);

        // Two removals take the quantity from 2 to 1 to 0, and at zero the row is gone, leaving an
        // empty cart.
        CartDatabase.removeItem(soup, db);
        CartDatabase.removeItem(soup, db);
        assertEquals(0, CartDatabase.getCartItems(db).size());
    }

    @Test
    public void theCartHoldsOneMealType() {
        CartDatabase.addOrUpdateItem(dish(1, 1, 5), new Date(), db);
        StoreItem dinner = dish(2, 2, 5);

        // The dish of meal type 2 is refused while the cart holds meal type 1. Its cartCount stays
        // 0, and the cart keeps its one item.
        assertEquals(-1, CartDatabase.addOrUpdateItem(dinner, new Date(), db));
        assertEquals(0, dinner.cartCount);
        assertEquals(1, CartDatabase.getTotalItemCount(db));

        CartDatabase.clearCart(db);
        // Once the cart is cleared, the same dish is accepted.
        assertEquals(1, CartDatabase.addOrUpdateItem(dinner, new Date(), db));
    }
}
