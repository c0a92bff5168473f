/*
 * Groups one flavour with the store items offered under it, both read from JSON and passed as a
 * Parcel. The flavour goes first as a nested Parcelable, then the item list. The presenter below
 * takes its heading text and its list rows from here.
 */
package com.ralrono.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MultiStoreItem implements Parcelable {

    @SerializedName("multi_flavour")
    @Expose
    public MultiFlavour multiFlavour;
    @SerializedName("multi_flavour_store_items")
    @Expose
    public ArrayList<StoreItem> storeItems;

    public MultiStoreItem() {
    }

    protected MultiStoreItem(Parcel in) {
        multiFlavour = in.readParcelable(MultiFlavour.class.getClassLoader());
        // A null storeItems list is written with length -1 and read back as null, not as an empty
        // list.
        storeItems = in.createTypedArrayList(StoreItem.CREATOR);
    }

    public static final Creator<MultiStoreItem> CREATOR = new Creator<MultiStoreItem>() {
        @Override
        public MultiStoreItem createFromParcel(Parcel in) {
            return new MultiStoreItem(in);
        }

        @Override
        public MultiStoreItem[] newArray(int size) {
            return new MultiStoreItem[size];
        }
    };

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(multiFlavour, flags);
        dest.writeTypedList(storeItems);
    }
}
