/*
 * Gson-mapped text style holding fontWeight and textColor strings, both empty by default, that can
 * also be passed through a Parcel.
 */
package com.ralrono.cart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Style implements Parcelable {

    @SerializedName("font_weight")
    @Expose
    public String fontWeight = "";

    @SerializedName("text_color")
    @Expose
    public String textColor = "";

    public Style() {
    }

    /**
     * Reads fontWeight, then textColor, matching the write order in writeToParcel; changing one
     * order without the other would swap the two values.
     */
    protected Style(Parcel in) {
        fontWeight = in.readString();
        textColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fontWeight);
        dest.writeString(textColor);
    }

    /**
     * A raw Parcelable.Creator is assigned to the typed field. createFromParcel and newArray
     * forward to fromParcel and newStyleArray, which build Style objects.
     */
    public final static Parcelable.Creator<Style> CREATOR = new Parcelable.Creator() {
        public Style fromParcel(Parcel in) {
            return new Style(in);
        }

        public Style[] newStyleArray(int size) {
            return new Style[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newStyleArray(size);
        }
    };
}
