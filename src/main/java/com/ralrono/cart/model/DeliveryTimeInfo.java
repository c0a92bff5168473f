/*
 * Gson response describing delivery options: a timeRange flag, a list of fixed TimeSlot entries,
 * and one TimeSlotRange for customized slots. Nothing here decides which of the two a caller
 * should use.
 */
package com.ralrono.cart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class DeliveryTimeInfo extends ApiResponse {

    @SerializedName("time_range")
    @Expose
    public boolean timeRange;
    @SerializedName("delivery_time_slots")
    @Expose
    public List<TimeSlot> deliveryTimeSlots;
    @SerializedName("customized_delivery_time_slots")
    @Expose
    public TimeSlotRange customizedDeliveryTimeSlots;

}
