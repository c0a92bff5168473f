/*
 * Parcelable record holding a name, an index, an enabled flag, a repeat count that starts at 1,
 * and private label and offset values that only the Parcel constructor sets. writeToParcel writes
 * name, index, offset, label, repeat and enabled, and the private constructor must read them in
 * that same order.
 */
package com.ralrono.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Time implements Parcelable {
    public String name = "";
    public int index;
    public boolean enabled;
    public int repeat = 1;

    private String label = "";
    private int offset;

    /**
     * Leaves index at 0, enabled false, repeat 1, and both name and label empty.
     */
    public Time() {

    }

    private Time(Parcel in) {
        name = in.readString();
        index = in.readInt();
        offset = in.readInt();
        label = in.readString();
        repeat = in.readInt();
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(offset);
        dest.writeString(label);
        dest.writeInt(repeat);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Time createTime(Parcel in) {
            return new Time(in);
        }

        public Time[] newTimeArray(int size) {
            return new Time[size];
        }

        @Override
        public Time createFromParcel(Parcel in) {
            return createTime(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newTimeArray(size);
        }
    };
}
