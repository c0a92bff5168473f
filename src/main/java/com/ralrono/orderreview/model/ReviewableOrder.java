/*
 * Carries an order awaiting review: its id, date, delivery time and dish list. Gson fills it from
 * JSON, and it is passed between Android components as a Parcel. toJson writes it back with a
 * default Gson, which does not require @Expose, so each item's rating is included under its field
 * name.
 */
package com.ralrono.orderreview.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewableOrder implements Parcelable {

    // Serialized Fields ***********************************************************************************************

    @Expose
    @SerializedName("order_id")
    public String orderId;

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("delivery_time")
    public String deliveryTime;

    @Expose
    @SerializedName("order_items_array")
    public List<OrderItem> orderItems;


    public String toJson()
    {
        return new Gson().toJson(this);
    }


    // Parcelable Methods ***********************************************************************************************

    protected ReviewableOrder(Parcel in) {
        orderId = in.readString();
        date = in.readString();
        deliveryTime = in.readString();
        // createTypedArrayList rebuilds each item through OrderItem.CREATOR. It returns null when
        // writeTypedList below stored a null list.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(date);
        dest.writeString(deliveryTime);
        // Must stay last to match the read order in the Parcel constructor.
        dest.writeTypedList(orderItems);
    }

    public static final Creator<ReviewableOrder> CREATOR = new Creator<ReviewableOrder>() {
        @Override
        public ReviewableOrder createFromParcel(Parcel in) {
            return new ReviewableOrder(in);
        }

        @Override
        public ReviewableOrder[] newArray(int size) {
            return new ReviewableOrder[size];
        }
    };

}
