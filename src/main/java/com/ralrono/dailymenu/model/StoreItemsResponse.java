/*
 * Response extending ApiResponse whose store_items array Gson parses into RecentDishSearch
 * objects.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class StoreItemsResponse extends ApiResponse
{
    @Expose
    @SerializedName(value="store_items")
    public List<RecentDishSearch> storeItems;
}
