/*
 * Response type extending ApiResponse that Gson fills with a sold-out schedule message, a
 * pre-order day count, and lists of Shop, Banner and ComboMeal objects; it holds data only.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class MenuResponse extends ApiResponse
{
    @Expose
    @SerializedName(value="sold_out_schedule_msg")
    public String soldOutScheduleMsg;
    @Expose
    @SerializedName(value="pre_order_day_count")
    public int preOrderDayCount;
    @Expose
    @SerializedName(value="shops")
    public List<Shop> shops;
    @Expose
    @SerializedName(value="banners")
    public List<Banner> banners;
    @Expose
    @SerializedName(value="combo_meals")
    public List<ComboMeal> comboMeals;
}
