/*
 * Names and describes one flavour. Both strings come from the JSON keys name and description and
 * travel through a Parcel in that order, and either may be null and comes back as null. toString
 * prints it as JSON with a fresh Gson.
 */
package com.ralrono.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultiFlavour implements Parcelable {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("description")
    @Expose
    public String description;

    public MultiFlavour() {
    }

    /**
     * Reads name before description to match the order in writeToParcel.
     */
    protected MultiFlavour(Parcel in) {
        name = in.readString();
        description = in.readString();
    }

    public static final Creator<MultiFlavour> CREATOR = new Creator<MultiFlavour>() {
        @Override
        public MultiFlavour createFromParcel(Parcel in) {
            return new MultiFlavour(in);
        }

        @Override
        public MultiFlavour[] newArray(int size) {
            return new MultiFlavour[size];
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
        dest.writeString(name);
        dest.writeString(description);
    }
}
