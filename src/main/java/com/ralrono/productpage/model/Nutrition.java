/*
 * Name and value pair for a nutrition entry, both kept as received strings and never parsed here.
 * Gson maps the two keys, and the Parcel paths write and read name before value. CREATOR builds
 * instances through the public Parcel constructor, and the no-arg constructor leaves both fields
 * empty rather than null.
 */
package com.ralrono.productpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Nutrition implements Parcelable {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("value")
    @Expose
    public String value;

    public Nutrition() {
        this.name = "";
        this.value = "";
    }

    /**
     * Unlike the other models' Parcel constructors, this one is public; it reads name and then
     * value, matching writeToParcel.
     */
    public Nutrition(Parcel source) {
        this.name = source.readString();
        this.value = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Nutrition> CREATOR = new Parcelable.Creator<Nutrition>() {
        @Override
        public Nutrition createFromParcel(Parcel source) {
            return new Nutrition(source);
        }

        @Override
        public Nutrition[] newArray(int size) {
            return new Nutrition[size];
        }
    };

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
