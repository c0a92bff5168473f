/*
 * Gson model for one bill line that can also travel in a Bundle or Intent as a Parcelable.
 * writeToParcel and the Parcel constructor write and read the six fields in the same order.
 */
package com.ralrono.cart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of the bill (cart total, discount, wallet, payable amount, ...) as the server sends it:
 * a display name and a value, both HTML, an optional info or help text, and a text style.
 */
public class PaymentComponent implements Parcelable {

    /**
     * Every field starts non-null (empty strings and a new Style). Because the class has a
     * no-argument constructor, Gson keeps these values when the JSON lacks a key, but an explicit
     * JSON null still sets null.
     */
    @SerializedName("key")
    @Expose
    public String key = "";

    @SerializedName("display_name")
    @Expose
    public String displayName = "";

    @SerializedName("value")
    @Expose
    public String value = "";

    @SerializedName("info_text")
    @Expose
    public String infoText = "";

    @SerializedName("help_text")
    @Expose
    public String helpText = "";

    @SerializedName("style")
    @Expose
    public Style style = new Style();

    public PaymentComponent() {
    }

    /**
     * Reads must stay in writeToParcel's order: key, displayName, value, infoText, helpText, then
     * style. A new field has to go at the same position in both methods.
     */
    protected PaymentComponent(Parcel in) {
        key = in.readString();
        displayName = in.readString();
        value = in.readString();
        infoText = in.readString();
        helpText = in.readString();
        style = in.readParcelable(Style.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(displayName);
        dest.writeString(value);
        dest.writeString(infoText);
        dest.writeString(helpText);
        dest.writeParcelable(style, flags);
    }

    public static final Parcelable.Creator<PaymentComponent> CREATOR = new Parcelable.Creator<PaymentComponent>() {
        @Override
        public PaymentComponent createFromParcel(Parcel in) {
            return new PaymentComponent(in);
        }

        @Override
        public PaymentComponent[] newArray(int size) {
            return new PaymentComponent[size];
        }
    };
}
