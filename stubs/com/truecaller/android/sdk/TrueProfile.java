// Stand-in for Truecaller's TrueProfile: a user's profile (a first name, b last name, c phone, k email, r payload, s signature, t signature algorithm).
package com.truecaller.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are written to and read from the parcel in one fixed order, a through t, so both sides
 * must change together; null strings survive the round trip.
 */
public final class TrueProfile implements Parcelable {

    public String a;
    public String b;
    public String c;
    public String k;
    public String r;
    public String s;
    public String t;

    public TrueProfile() {
    }

    private TrueProfile(Parcel in) {
        a = in.readString();
        b = in.readString();
        c = in.readString();
        k = in.readString();
        r = in.readString();
        s = in.readString();
        t = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(k);
        dest.writeString(r);
        dest.writeString(s);
        dest.writeString(t);
    }

    public static final Creator<TrueProfile> CREATOR = new Creator<TrueProfile>() {
        @Override
        public TrueProfile createFromParcel(Parcel source) {
            return new TrueProfile(source);
        }

        @Override
        public TrueProfile[] newArray(int size) {
            return new TrueProfile[size];
        }
    };
}
