/*
 * Holds the fields of one saved address, mapped by Gson from the JSON keys, and flattens them into
 * a Parcel and back. The parcel constructor reads the fields in exactly the sequence writeToParcel
 * writes them, so adding or moving a field means changing both methods together.
 */
package com.ralrono.location.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressDetails implements Parcelable {
	
	@Expose
	@SerializedName("id")
	public long addressId;
	
	@Expose
	@SerializedName("name")
	public String name;
	
	@Expose
	@SerializedName("address")
	public String address;
	
	@Expose
	@SerializedName("landmark")
	public String landmark;
	
	@Expose
	@SerializedName("title")
	public String title;
	
	@Expose
	@SerializedName("default")
	public boolean isDefault;
	
	@Expose
	@SerializedName("mobile")
	public String mobile;
	
	@Expose
	@SerializedName("sub_area")
	public String subArea;
	
	@Expose
	@SerializedName("latitude")
	public double latitude;
	
	@Expose
	@SerializedName("longitude")
	public double longitude;
	
	@Expose
	@SerializedName("enable")
	public boolean enabled;
	
	
	/**
	 * Left empty for Gson and for callers that fill the public fields directly; numbers start at
	 * zero, booleans at false and strings at null.
	 */
	public AddressDetails(){
		
	}
	
	protected AddressDetails(Parcel in) {
		addressId = in.readLong();
		name = in.readString();
		address = in.readString();
		landmark = in.readString();
		title = in.readString();
		// Booleans travel as a single byte, 1 for true and 0 for false, and any nonzero byte reads
		// back as true.
		isDefault = in.readByte() != 0;
		mobile = in.readString();
		subArea = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		enabled = in.readByte() != 0;
	}

	public static final Creator<AddressDetails> CREATOR = new Creator<AddressDetails>() {
		@Override
		public AddressDetails createFromParcel(Parcel in) {
			return new AddressDetails(in);
		}

		@Override
		public AddressDetails[] newArray(int size) {
			return new AddressDetails[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence must stay the same as in the parcel constructor; one mismatch shifts every
		// later read, for example a string read where a long was written.
		dest.writeLong(addressId);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(landmark);
		dest.writeString(title);
		dest.writeByte((byte) (isDefault ? 1 : 0));
		dest.writeString(mobile);
		dest.writeString(subArea);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeByte((byte) (enabled ? 1 : 0));
	}
}
