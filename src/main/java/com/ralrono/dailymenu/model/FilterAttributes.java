/*
 * Carries one course-type Shop as a filter value. It is a Parcelable, so it can pass between
 * Android components, and toString prints it as JSON through Gson. The Parcel holds only that one
 * nested object, written and read in the same slot.
 */
package com.ralrono.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilterAttributes implements Parcelable {

    @SerializedName("course_type")
    @Expose
    public Shop courseType;

    public FilterAttributes() {
    }

    protected FilterAttributes(Parcel in) {
        // The Shop class loader is needed because writeParcelable records the concrete class name,
        // which has to be resolved on read. A null courseType round-trips as null.
        courseType = in.readParcelable(Shop.class.getClassLoader());
    }

    public static final Creator<FilterAttributes> CREATOR = new Creator<FilterAttributes>() {
        @Override
        public FilterAttributes createFromParcel(Parcel in) {
            return new FilterAttributes(in);
        }

        @Override
        public FilterAttributes[] newArray(int size) {
            return new FilterAttributes[size];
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
        dest.writeParcelable(courseType, flags);
    }
}
