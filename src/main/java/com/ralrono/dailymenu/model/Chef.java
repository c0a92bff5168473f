/*
 * Gson and Parcelable model that holds a chef's name. The Parcel carries that one string, written
 * and read in its single slot.
 */
package com.ralrono.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The chef who cooks a store item (StoreItem.firstChef). Only the name is used, for tracking.
 */
public class Chef implements Parcelable {

    @SerializedName("name")
    @Expose
    public String name;

    public Chef() {
    }

    protected Chef(Parcel in) {
        name = in.readString();
    }

    public static final Creator<Chef> CREATOR = new Creator<Chef>() {
        @Override
        public Chef createFromParcel(Parcel in) {
            return new Chef(in);
        }

        @Override
        public Chef[] newArray(int size) {
            return new Chef[size];
        }
    };

    @Override
    public String toString() {
        // A new Gson on each call serialises this object, for example as {"name":"chef"}. Gson
        // leaves out null fields by default, so a Chef with no name prints {}.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
