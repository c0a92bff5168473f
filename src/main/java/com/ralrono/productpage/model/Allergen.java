/*
 * Allergen with a name and image URL, mapped by Gson and able to travel in an Android Parcel. The
 * no-arg constructor leaves both fields as empty strings rather than null. The Parcel constructor
 * reads the two strings in the order writeToParcel writes them, and CREATOR routes unparceling
 * through it.
 */
package com.ralrono.productpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Allergen implements Parcelable {

	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("image_url")
	@Expose
	public String imageUrl;



	public Allergen() {
		this.name = "";
		this.imageUrl = "";
	}


	protected Allergen(Parcel in) {
		this.name = in.readString();
		this.imageUrl = in.readString();
	}

	@Override
	public String toString() {
		// Gson is created on each call, and the output keys follow @SerializedName, so they are
		// name and image_url.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes name and then imageUrl, matching the reads in Allergen(Parcel); swapping either
		// side would swap the two values.
		dest.writeString(this.name);
		dest.writeString(this.imageUrl);

	}

	public static final Parcelable.Creator<Allergen> CREATOR = new Parcelable.Creator<Allergen>() {
		@Override
		public Allergen createFromParcel(Parcel source) {
			return new Allergen(source);
		}

		@Override
		public Allergen[] newArray(int size) {
			return new Allergen[size];
		}
	};
}
