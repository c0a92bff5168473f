/*
 * Taste tag with an integer id, a name and an image URL, mapped by Gson and Parcelable. The no-arg
 * constructor sets all three through resetDefaults. Both Parcel paths use the order name,
 * imageUrl, then tasteTagId, which differs from the field order and must be kept on both sides.
 */
package com.ralrono.productpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TasteTag implements Parcelable {

	@SerializedName("id")
	@Expose
	public int tasteTagId;
	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("image_url")
	@Expose
	public String imageUrl;

	public TasteTag() {
		resetDefaults();
	}

	/**
	 * The id is read last even though it is declared first, matching the order in writeToParcel.
	 */
	protected TasteTag(Parcel in) {
		this.name = in.readString();
		this.imageUrl = in.readString();
		this.tasteTagId = in.readInt();
	}

	/**
	 * Sets id 0 and empty strings; only the no-arg constructor calls it.
	 */
	private void resetDefaults() {
		this.tasteTagId = 0;
		this.name = "";
		this.imageUrl = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.imageUrl);
		dest.writeInt(this.tasteTagId);
	}

	public static final Parcelable.Creator<TasteTag> CREATOR = new Parcelable.Creator<TasteTag>() {
		@Override
		public TasteTag createFromParcel(Parcel source) {
			return new TasteTag(source);
		}

		@Override
		public TasteTag[] newArray(int size) {
			return new TasteTag[size];
		}
	};

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
