/*
 * Holds status and progress values as Gson reads them from snake_case keys: status and sub-status
 * codes with their texts, remaining duration and distance with a unit, lateness, battery, speed,
 * and whether a newer SDK is present. Durations and distances stay strings exactly as received,
 * and nothing here computes or checks them. Because the class implements Serializable, a whole
 * instance can be written with Java serialization. Most fields have a plain getter and setter; the
 * accessors for isLate follow the boolean naming style.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Display implements Serializable {
    @SerializedName("status")
    private String status;

    @SerializedName("status_text")
    private String statusText;

    @SerializedName("sub_status")
    private String subStatus;

    @SerializedName("sub_status_text")
    private String subStatusText;

    @SerializedName("duration_remaining")
    private String durationRemaining;

    /**
     * This is a primitive, so a missing show_summary key leaves it false rather than null.
     */
    @SerializedName("show_summary")
    private boolean showSummary;

    @SerializedName("sub_status_duration")
    private String subStatusDuration;

    @SerializedName("distance_remaining")
    private String distanceRemaining;

    @SerializedName("distance_unit")
    private String distanceUnit;

    /**
     * The field is named isLate, but its accessors are setLate and isLate(). The JSON key is fixed
     * by is_late, so renaming the accessors does not change parsing.
     */
    @SerializedName("is_late")
    private boolean isLate;

    /**
     * This is an int, so a missing battery key reads as 0, the same as a reported zero.
     */
    @SerializedName("battery")
    private int battery;

    /**
     * This is a primitive, so a missing has_new_sdk key reads as false.
     */
    @SerializedName("has_new_sdk")
    private boolean hasNewSDK;

    /**
     * Unlike the int battery field, this is a boxed Float, so it stays null when the speed key is
     * absent.
     */
    @SerializedName("speed")
    private Float speed;

    public void setDistanceRemaining(String distanceRemaining) {
        this.distanceRemaining = distanceRemaining;
    }

    public void setLate(boolean late) {
        isLate = late;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isHasNewSDK() {
        return hasNewSDK;
    }

    public void setHasNewSDK(boolean hasNewSDK) {
        this.hasNewSDK = hasNewSDK;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public boolean isLate() {
        return isLate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getSubStatusText() {
        return subStatusText;
    }

    public void setSubStatusText(String subStatusText) {
        this.subStatusText = subStatusText;
    }

    public String getDurationRemaining() {
        return durationRemaining;
    }

    public void setDurationRemaining(String durationRemaining) {
        this.durationRemaining = durationRemaining;
    }

    public String getDistanceRemaining() {
        return distanceRemaining;
    }

    public boolean isShowSummary() {
        return showSummary;
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    public String getSubStatusDuration() {
        return subStatusDuration;
    }

    public void setSubStatusDuration(String subStatusDuration) {
        this.subStatusDuration = subStatusDuration;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * String fields are wrapped in quotes, while primitives and speed are printed bare. A null
     * string therefore shows as status='null', but a null speed shows as speed=null.
     */
    @Override
    public String toString() {
        return "Display{" +
                "status='" + status + '\'' +
                ", statusText='" + statusText + '\'' +
                ", subStatus='" + subStatus + '\'' +
                ", subStatusText='" + subStatusText + '\'' +
                ", durationRemaining='" + durationRemaining + '\'' +
                ", showSummary=" + showSummary +
                ", subStatusDuration='" + subStatusDuration + '\'' +
                ", distanceRemaining='" + distanceRemaining + '\'' +
                ", distanceUnit='" + distanceUnit + '\'' +
                ", isLate=" + isLate +
                ", battery=" + battery +
                ", hasNewSDK=" + hasNewSDK +
                ", speed=" + speed +
                '}';
    }
}
