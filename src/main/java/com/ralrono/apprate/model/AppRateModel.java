/*
 * Holds the text, image and flag for the rate-app dialog, filled either from a JSON object or from
 * a Parcel. The JSON constructor starts from the field defaults and overwrites them key by key.
 * The Parcel constructor and writeToParcel must use the same field order, so the model survives a
 * trip through fragment arguments.
 */
package com.ralrono.apprate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrono.utils.Logger;

import org.json.JSONObject;

public class AppRateModel implements Parcelable {

    private final String tag = AppRateModel.class.getSimpleName();
    public boolean reviewApp = false;
    public String image = "";
    public String description = "";
    public String rateButtonText = "";

    public AppRateModel() {

    }


    public AppRateModel(JSONObject jsonObject) {
        this();

        try {

            if (jsonObject != null) {
                // isNull is checked first, so a key that is absent or explicitly null keeps its
                // default. For example, {"image": null} gives image "" and reviewApp false.
                reviewApp = (!jsonObject.isNull("review_app") && jsonObject.optBoolean("review_app", false));
                image = jsonObject.isNull("image") ? "" : jsonObject.optString("image", "");
                description = jsonObject.isNull("description") ? "" : jsonObject.optString("description", "");
                rateButtonText = jsonObject.isNull("rate_button_text") ? "" : jsonObject.optString("rate_button_text", "");
            }

        } catch (Exception e) {
            // Any failure is only logged, and fields not yet read keep their defaults, so the
            // constructor never throws.
            logError(e);
        }

    }

    private void logError(Throwable throwable) {
        Logger.error(tag, String.valueOf(throwable), throwable);
    }

    private AppRateModel(Parcel in) {
        // The boolean travels as one byte: 0x01 for true and 0x00 for false. Any nonzero byte
        // reads as true.
        reviewApp = in.readByte() != 0x00;
        image = in.readString();
        description = in.readString();
        rateButtonText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (reviewApp ? 0x01 : 0x00));
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(rateButtonText);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppRateModel> CREATOR = new Parcelable.Creator<AppRateModel>() {
        @Override
        public AppRateModel createFromParcel(Parcel in) {
            return new AppRateModel(in);
        }

        @Override
        public AppRateModel[] newArray(int size) {
            return new AppRateModel[size];
        }
    };
}
