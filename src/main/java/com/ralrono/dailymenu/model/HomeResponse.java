/*
 * Response type extending ApiResponse that Gson fills from the user_wishlist object, the
 * store_items and tile_items arrays, and the is_store_item_update flag; it holds data only.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.ArrayList;

public class HomeResponse extends ApiResponse
{
    @Expose
    @SerializedName(value="user_wishlist")
    public UserWishlist userWishlist;
    
    @Expose
    @SerializedName(value="store_items")
    public ArrayList<StoreItem> storeItems;
    
    @Expose
    @SerializedName(value="tile_items")
    public ArrayList<Tile> tileItems;
    
    @Expose
    @SerializedName(value="is_store_item_update")
    public boolean storeItemUpdated;

}
