/*
 * Adds the store_items list of StoreItem to ApiResponse; the list stays null when Gson finds no
 * such key.
 */
package com.ralrono.productpage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.dailymenu.model.StoreItem;

import java.util.ArrayList;

public class StoreItemsResponse extends ApiResponse {

	@SerializedName("store_items")
	@Expose
	public ArrayList<StoreItem> storeItems;

}
