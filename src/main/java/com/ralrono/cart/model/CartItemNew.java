/*
 * Cart row filled by CartDatabase.getCartItems; the constructor supplies empty FoodItem and Chef
 * objects so rows can be filled field by field.
 */
package com.ralrono.cart.model;

import com.ralrono.dailymenu.model.Chef;
import com.ralrono.dailymenu.model.FoodItem;
import com.ralrono.dailymenu.model.StoreItem;

import java.util.Date;

public class CartItemNew extends StoreItem {
    public Date lastUpdated = new Date();

    public CartItemNew() {
        super();
        foodItem = new FoodItem();
        firstChef = new Chef();
    }
}
