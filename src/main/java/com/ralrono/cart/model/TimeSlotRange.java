/*
 * Gson model for a customized delivery window: start and end times kept as raw strings, plus an
 * integer interval.
 */
package com.ralrono.cart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSlotRange {

    @SerializedName("start_time")
    @Expose
    public String startTime;
    @SerializedName("end_time")
    @Expose
    public String endTime;
    @SerializedName("interval")
    @Expose
    public int interval;
}
