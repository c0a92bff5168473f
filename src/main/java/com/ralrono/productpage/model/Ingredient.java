/*
 * Ingredient holding only a name, filled by Gson from the "name" key and made Parcelable as a
 * single string. The Parcel constructor and writeToParcel handle that one value, and CREATOR
 * builds instances and arrays for unparceling.
 */
package com.ralrono.productpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ingredient implements Parcelable {

	@SerializedName("name")
	@Expose
	public String name;

	public Ingredient() {
		this.name = "";
	}

	protected Ingredient(Parcel in) {
		this.name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
		@Override
		public Ingredient createFromParcel(Parcel source) {
			return new Ingredient(source);
		}

		@Override
		public Ingredient[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new Ingredient[size];
		}
	};

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
