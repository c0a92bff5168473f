/*
 * Holds one ordered dish as Gson reads it from JSON and as it travels between Android components
 * in a Parcel. The JSON keys come from the @SerializedName annotations. The rating field has no
 * annotation and is set only by the seven-argument constructor or a Parcel. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, with rating last.
 */
package com.ralrono.orderreview.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderItem implements Parcelable {

    @Expose
    @SerializedName("store_item_id")
    public int storeItemId = 0;

    @Expose
    @SerializedName("food_item_id")
    public int foodItemId = 0;

    @Expose
    @SerializedName("dish_image")
    public String dishImage = "";

    @Expose
    @SerializedName("quantity")
    public int quantity = 0;

    @Expose
    @SerializedName("dish_name")
    public String dishName = "";

    @Expose
    @SerializedName("chef_name")
    public String chefName = "";

    public float rating = 0f;

    public OrderItem(int storeItemId, int foodItemId, String dishImage, int quantity, String dishName, String chefName)
    {
        this.storeItemId = storeItemId;
        this.foodItemId = foodItemId;
        this.dishImage = dishImage;
        this.quantity = quantity;
        this.dishName = dishName;
        this.chefName = chefName;
    }


    public OrderItem(int storeItemId, int foodItemId, String dishImage, int quantity, String dishName, String chefName, float rating)
    {
        // Delegates the six shared fields, so only rating is set here.
        this(storeItemId, foodItemId, dishImage, quantity, dishName, chefName);
        this.rating = rating;
    }



    /*** Parcelable Methods *******************************************************************************************/
    protected OrderItem(Parcel in) {
        // Reads in the same order writeToParcel writes. Reordering either side shifts every later
        // value into the wrong field, or the wrong type.
        storeItemId = in.readInt();
        foodItemId = in.readInt();
        dishImage = in.readString();
        quantity = in.readInt();
        dishName = in.readString();
        chefName = in.readString();
        rating = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storeItemId);
        dest.writeInt(foodItemId);
        dest.writeString(dishImage);
        dest.writeInt(quantity);
        dest.writeString(dishName);
        dest.writeString(chefName);
        // Written last so the Parcel constructor reads it last.
        dest.writeFloat(rating);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Used by Parcel readers, such as createTypedArrayList in ReviewableOrder, to rebuild items.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
