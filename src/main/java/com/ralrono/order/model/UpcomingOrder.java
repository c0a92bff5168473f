/*
 * Describes one upcoming order as received in JSON: id, date, amount and status as strings, a
 * nested DeliveryAddress, the time slot, payment mode, the dish list and a combo flag. It is
 * Parcelable so orders can be handed between Android components, and the nested address and dishes
 * are parceled through their own Parcelable implementations.
 */
package com.ralrono.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpcomingOrder implements Parcelable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("delivery_date")
    public String deliveryDate;

    @Expose
    @SerializedName("total_amount")
    public String totalAmount;

    @Expose
    @SerializedName("order_status")
    public String orderStatus;

    @Expose
    @SerializedName("address")
    public DeliveryAddress address;

    @Expose
    @SerializedName("time_slot_title")
    public String timeSlotTitle;

    @Expose
    @SerializedName("time_slot")
    public String timeSlot;

    @Expose
    @SerializedName("payment_mode")
    public String paymentMode;

    @Expose
    @SerializedName("dish_array")
    public List<OrderDish> dishes;

    @Expose
    @SerializedName("is_combo_meal")
    public boolean isComboMeal;

    protected UpcomingOrder(Parcel in) {
        id = in.readString();
        deliveryDate = in.readString();
        totalAmount = in.readString();
        orderStatus = in.readString();
        // Uses DeliveryAddress's class loader so the framework can find its CREATOR; a null
        // address written by writeParcelable comes back as null.
        address = in.readParcelable(DeliveryAddress.class.getClassLoader());
        timeSlotTitle = in.readString();
        timeSlot = in.readString();
        paymentMode = in.readString();
        // Pairs with writeTypedList below; a null dish list written there reads back as null, not
        // as an empty list.
        dishes = in.createTypedArrayList(OrderDish.CREATOR);
        isComboMeal = in.readByte() != 0;
    }

    public static final Creator<UpcomingOrder> CREATOR = new Creator<UpcomingOrder>() {
        @Override
        public UpcomingOrder createFromParcel(Parcel in) {
            return new UpcomingOrder(in);
        }

        @Override
        public UpcomingOrder[] newArray(int size) {
            return new UpcomingOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deliveryDate);
        dest.writeString(totalAmount);
        dest.writeString(orderStatus);
        dest.writeParcelable(address, flags);
        dest.writeString(timeSlotTitle);
        dest.writeString(timeSlot);
        dest.writeString(paymentMode);
        dest.writeTypedList(dishes);
        dest.writeByte((byte) (isComboMeal ? 1 : 0));
    }
}
