/*
 * Pairs an address record with its locality so both can be read from JSON through Gson and passed
 * between Android components as one Parcelable. The parcel constructor and writeToParcel must
 * handle the parts in the same order: details first, then locality.
 */
package com.ralrono.location.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {
	
	@Expose
	@SerializedName("address")
	public AddressDetails addressDetails;
	
	@Expose
	@SerializedName("locality")
	public Locality locality;
	
	/**
	 * Both parts start as empty instances, so callers can set their fields at once without
	 * creating them first.
	 */
	public Address(){
		addressDetails=new AddressDetails();
		locality=new Locality();
	}
	
	protected Address(Parcel in) {
		addressDetails=in.readParcelable(AddressDetails.class.getClassLoader());
		locality=in.readParcelable(Locality.class.getClassLoader());		
	}

	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in the parcel constructor, or each part would be rebuilt
		// from the other's bytes.
		dest.writeParcelable(addressDetails, flags);
		dest.writeParcelable(locality, flags);
	}
	
}
