/*
 * One placed order: its id, dish list, payment mode, delivery slot and address fields. Gson maps
 * it from JSON, and it is Parcelable so it can travel inside CreateOrderApiResponse or on its own.
 * The parcel constructor reads fields in the same order writeToParcel writes them, and dishes pass
 * through OrderDish.CREATOR.
 */
package com.ralrono.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.order.model.OrderDish;

import java.util.ArrayList;

public class Order implements Parcelable {
    @Expose
    @SerializedName("order_id")
    public int orderId;

    @Expose
    @SerializedName("dish_array")
    public ArrayList<OrderDish> dishes;

    @Expose
    @SerializedName("payment_mode")
    public String paymentMode;

    @Expose
    @SerializedName("delivery_slot")
    public String deliverySlot;

    @Expose
    @SerializedName("delivery_slot_title")
    public String deliverySlotTitle;

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("locality_name")
    public String localityName;

    @Expose
    @SerializedName("pin_code")
    public String pinCode;

    @Expose
    @SerializedName("address_name")
    public String addressName;

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * The field order must mirror writeToParcel: orderId, dishes, paymentMode, the two slot
     * strings, then the four address strings. Any change on one side must be made on the other.
     */
    protected Order(Parcel in) {
        super();

        orderId = in.readInt();

        // A null dish list written by writeTypedList comes back as null here, not as an empty
        // list.
        dishes = in.createTypedArrayList(OrderDish.CREATOR);

        paymentMode = in.readString();

        deliverySlot = in.readString();
        deliverySlotTitle = in.readString();

        address = in.readString();
        localityName = in.readString();
        pinCode = in.readString();
        addressName = in.readString();
    }

    /**
     * Used by Gson when mapping order JSON.
     */
    public Order() {
        super();
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Strings may be null; writeString records that, so readString returns null on the reading
     * side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);

        dest.writeTypedList(dishes);

        dest.writeString(paymentMode);

        dest.writeString(deliverySlot);
        dest.writeString(deliverySlotTitle);

        dest.writeString(address);
        dest.writeString(localityName);
        dest.writeString(pinCode);
        dest.writeString(addressName);
    }
}
