/*
 * Holds a JSON object together with flags for whether several picks are allowed, whether it was
 * answered and whether it is selected, plus an integer value, and moves them through a Parcel. The
 * JSON is written in its string form and parsed back in the private constructor. A string that
 * fails to parse, including the "null" text written for a null object, is logged and replaced by
 * an empty object. The read order must match writeToParcel.
 */
package com.ralrono.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrono.utils.Logger;

import org.json.JSONObject;

public class MultiChoice implements Parcelable {
    public final boolean allowMultiple;
    public JSONObject data;
    public boolean answered;
    public boolean selected = false;
    public int value = 0;

    private final String tag = MultiChoice.class.getSimpleName();

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MultiChoice createChoice(Parcel in) {
            return new MultiChoice(in);
        }

        public MultiChoice[] newChoiceArray(int size) {
            return new MultiChoice[size];
        }

        @Override
        public MultiChoice createFromParcel(Parcel in) {
            return createChoice(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newChoiceArray(size);
        }
    };

    /**
     * This class's only constructor, so CREATOR builds every instance from a Parcel; allowMultiple
     * is final and fixed at that point.
     */
    private MultiChoice(Parcel in) {
        allowMultiple = in.readByte() != 0;
        try {
            data = new JSONObject(in.readString());
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
            data = new JSONObject();
        }
        answered = in.readByte() != 0;
        selected = in.readByte() != 0;
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (allowMultiple ? 1 : 0));
        dest.writeString(String.valueOf(data));
        dest.writeByte((byte) (answered ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
