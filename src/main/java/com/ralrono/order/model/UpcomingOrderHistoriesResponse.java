/*
 * Wraps the upcoming orders listed under an API response's upcoming_order_histories key, plus the
 * fields ApiResponse contributes.
 */
package com.ralrono.order.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class UpcomingOrderHistoriesResponse extends ApiResponse {

    @Expose
    @SerializedName("upcoming_order_histories")
    public List<UpcomingOrder> upcomingOrderHistories;
}
