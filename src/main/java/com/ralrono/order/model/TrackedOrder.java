/*
 * Carries an order's live tracking state: status, status message, runner validity and delivery
 * estimates mapped from JSON, plus a note with no JSON mapping. Instances move between Android
 * components as parcels, and a copy constructor duplicates one order field by field.
 */
package com.ralrono.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrackedOrder implements Parcelable {

    @Expose
    @SerializedName("hyper_track_task_id")
    public String draneTecTaskId;

    @Expose
    @SerializedName("order_status")
    public String orderStatus;

    @Expose
    @SerializedName("order_status_message")
    public String orderStatusMessage;

    @Expose
    @SerializedName("valid_runner")
    public boolean validRunner;

    @Expose
    @SerializedName("estimated_delivery_time")
    public String estimatedDeliveryTime;

    @Expose
    @SerializedName("eta")
    public String eta;

    /**
     * Starts empty rather than null when built through the no-argument constructor; the parcel
     * constructor overwrites it with whatever was written.
     */
    public String note = "";

    public TrackedOrder() {
    }

    /**
     * The read order differs from the declaration order but matches writeToParcel exactly, with
     * status before task id; the boolean travels as one byte, where nonzero means true.
     */
    protected TrackedOrder(Parcel in) {
        orderStatus = in.readString();
        draneTecTaskId = in.readString();
        orderStatusMessage = in.readString();
        validRunner = in.readByte() != 0;
        eta = in.readString();
        estimatedDeliveryTime = in.readString();
        note = in.readString();
    }

    /**
     * Copying the string references is enough because String is immutable; a null argument throws
     * NullPointerException on the first field access.
     */
    public TrackedOrder(TrackedOrder order) {
        orderStatus = order.orderStatus;
        draneTecTaskId = order.draneTecTaskId;
        orderStatusMessage = order.orderStatusMessage;
        validRunner = order.validRunner;
        note = order.note;
        eta = order.eta;
        estimatedDeliveryTime = order.estimatedDeliveryTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderStatus);
        dest.writeString(draneTecTaskId);
        dest.writeString(orderStatusMessage);
        dest.writeByte((byte) (validRunner ? 1 : 0));
        dest.writeString(eta);
        dest.writeString(estimatedDeliveryTime);
        dest.writeString(note);
    }

    public static final Creator<TrackedOrder> CREATOR = new Creator<TrackedOrder>() {
        @Override
        public TrackedOrder createFromParcel(Parcel in) {
            return new TrackedOrder(in);
        }

        @Override
        public TrackedOrder[] newArray(int size) {
            return new TrackedOrder[size];
        }
    };
}
