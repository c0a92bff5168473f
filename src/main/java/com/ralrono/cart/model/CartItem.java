/*
 * Parcelable cart entry holding a quantity, a selected flag and a JSON extras object. Only
 * selected, quantity and extras go into the parcel, so sortOrder comes back as 0 after a round
 * trip.
 */
package com.ralrono.cart.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

public class CartItem implements Parcelable{
    private final String logTag = CartItem.class.getSimpleName();

    public int quantity;

    public int sortOrder = 0;

    private boolean selected;

    public JSONObject extras;

    /**
     * Reads the selected byte, the quantity and the extras string in the order writeToParcel
     * writes them. Extras that fail to parse become an empty JSONObject; this includes the text
     * null, which is written when extras is null.
     */
    private CartItem(Parcel in) {
        selected = in.readByte() != 0;
        quantity = in.readInt();
        try {
            extras = new JSONObject(in.readString());
        } catch (Exception e) {
            Log.e(logTag, String.valueOf(e), e);
            extras = new JSONObject();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(quantity);
        dest.writeString(String.valueOf(extras));
    }

    public final static Creator CREATOR = new Creator() {
        public CartItem fromParcel(Parcel in) {
            return new CartItem(in);
        }

        public CartItem[] newCartItemArray(int size) {
            return new CartItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newCartItemArray(size);
        }
    };
}
