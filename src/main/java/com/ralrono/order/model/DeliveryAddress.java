/*
 * Holds one delivery address as five strings that Gson fills from JSON keys and that Android
 * parcels carry between components. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is what the framework calls to rebuild instances.
 */
package com.ralrono.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeliveryAddress implements Parcelable {

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("address_type")
    public String addressType;

    @Expose
    @SerializedName("landmark")
    public String landmark;

    @Expose
    @SerializedName("pin_code")
    public String pinCode;

    @Expose
    @SerializedName("city")
    public String city;

    /**
     * Reads must match writeToParcel field for field; since every field is a string, swapping two
     * lines would silently exchange values rather than fail.
     */
    protected DeliveryAddress(Parcel in) {
        address = in.readString();
        addressType = in.readString();
        landmark = in.readString();
        pinCode = in.readString();
        city = in.readString();
    }

    public static final Creator<DeliveryAddress> CREATOR = new Creator<DeliveryAddress>() {
        @Override
        public DeliveryAddress createFromParcel(Parcel in) {
            return new DeliveryAddress(in);
        }

        @Override
        public DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(addressType);
        dest.writeString(landmark);
        dest.writeString(pinCode);
        dest.writeString(city);
    }
}
