/*
 * Review record holding user name, date, text and a float rating, mapped from JSON by Gson and
 * passed between Android components as a Parcelable. Both Parcel paths use the same order:
 * userName, reviewDate, review, then rating. CREATOR rebuilds instances through the Parcel
 * constructor, and the no-arg constructor starts with empty strings and a rating of 0.
 */
package com.ralrono.productpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DishReview implements Parcelable {

	@SerializedName("user_name")
	@Expose
	public String userName;
	@SerializedName("review_date")
	@Expose
	public String reviewDate;
	@SerializedName("review")
	@Expose
	public String review;
	@SerializedName("rating")
	@Expose
	public float rating;

	public DishReview() {
		this.userName = "";
		this.reviewDate = "";
		this.review = "";
		this.rating = 0.0f;
	}

	/**
	 * The three strings are read by position, so any change in order here or in writeToParcel
	 * would shuffle them without error. The readFloat must stay paired with writeFloat.
	 */
	protected DishReview(Parcel in) {
		this.userName = in.readString();
		this.reviewDate = in.readString();
		this.review = in.readString();
		this.rating = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userName);
		dest.writeString(this.reviewDate);
		dest.writeString(this.review);
		dest.writeFloat(this.rating);
	}

	public static final Parcelable.Creator<DishReview> CREATOR = new Parcelable.Creator<DishReview>() {
		@Override
		public DishReview createFromParcel(Parcel source) {
			return new DishReview(source);
		}

		@Override
		public DishReview[] newArray(int size) {
			return new DishReview[size];
		}
	};

	/**
	 * Renders JSON with the keys user_name, review_date, review and rating.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
