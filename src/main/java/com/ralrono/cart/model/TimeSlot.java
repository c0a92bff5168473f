/*
 * Gson-mapped delivery window for a meal type. The from and to times are kept as the server's
 * strings, and the JSON id is stored as slotId. Instances can be passed through a Parcel.
 */
package com.ralrono.cart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSlot implements Parcelable{
    @SerializedName("meal_type_id")
    @Expose
    public int mealTypeId;
    @SerializedName("delivery_time_from")
    @Expose
    public String deliveryTimeFrom;
    @SerializedName("delivery_time_to")
    @Expose
    public String deliveryTimeTo;

    @SerializedName("id")
    @Expose
    public int slotId;

    public TimeSlot() {
    }

    /**
     * Reads mealTypeId, deliveryTimeFrom, deliveryTimeTo and slotId in the same order
     * writeToParcel writes them; a change to either method alone would put values into the wrong
     * fields.
     */
    protected TimeSlot(Parcel in) {
        mealTypeId = in.readInt();
        deliveryTimeFrom = in.readString();
        deliveryTimeTo = in.readString();
        slotId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mealTypeId);
        dest.writeString(deliveryTimeFrom);
        dest.writeString(deliveryTimeTo);
        dest.writeInt(slotId);
    }

    /**
     * A raw Parcelable.Creator is assigned to the typed field. createFromParcel and newArray
     * forward to fromParcel and newTimeSlotArray, which build TimeSlot objects through the
     * protected constructor.
     */
    public final static Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator() {
        public TimeSlot fromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        public TimeSlot[] newTimeSlotArray(int size) {
            return new TimeSlot[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTimeSlotArray(size);
        }
    };
}
