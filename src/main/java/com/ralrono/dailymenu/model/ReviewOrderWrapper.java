/*
 * Holds the review_order JSON object, parsed by Gson into a ReviewableOrder.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.orderreview.model.ReviewableOrder;

public class ReviewOrderWrapper
{
    @Expose
    @SerializedName(value="review_order")
    public ReviewableOrder reviewableOrder;
}
