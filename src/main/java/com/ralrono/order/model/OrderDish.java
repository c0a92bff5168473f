/*
 * Gson and Parcelable model for an ordered dish. writeToParcel and the Parcel constructor move the
 * int quantity first and then the four strings, in the same order.
 */
package com.ralrono.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One dish of a placed order ("dish_array" entries): how many, its name, price, chef and picture.
 */
public class OrderDish implements Parcelable {

    /**
     * quantity stays 0 when the JSON lacks it. price keeps the server's string as is and is not
     * parsed here.
     */
    @Expose
    @SerializedName("quantity")
    public int quantity;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("price")
    public String price;

    @Expose
    @SerializedName("chef_name")
    public String chefName;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    public OrderDish() {
    }

    /**
     * Reads must mirror writeToParcel exactly. Reading a string where the int was written misreads
     * every later field.
     */
    protected OrderDish(Parcel in) {
        quantity = in.readInt();
        name = in.readString();
        price = in.readString();
        chefName = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quantity);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(chefName);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<OrderDish> CREATOR = new Parcelable.Creator<OrderDish>() {
        @Override
        public OrderDish createFromParcel(Parcel in) {
            return new OrderDish(in);
        }

        @Override
        public OrderDish[] newArray(int size) {
            return new OrderDish[size];
        }
    };
}
