/*
 * Holds one display name that Gson fills from display_name; toString renders it as JSON, and the
 * Parcel constructor and writeToParcel pass it as a single string.
 */
package com.ralrono.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubCategory implements Parcelable{
	@Expose
	@SerializedName(value="display_name")
	public String displayName;
	
	@Override
	public String toString()
	{
		Gson gson=new Gson();
		return gson.toJson(this);
	}


	public SubCategory()
    {
		
    }
	
	/**
	 * Reads the one string that writeToParcel writes; a null name survives the trip because Parcel
	 * strings may be null.
	 */
	protected SubCategory(Parcel in)
	{
	    displayName = in.readString();
	}

	public static final Creator<SubCategory> CREATOR= new Creator<SubCategory>() 
	{
        @Override
        public SubCategory[] newArray(int size) 
        {
            return new SubCategory[size];
        }

        @Override
        public SubCategory createFromParcel(Parcel source) 
        {
            return new SubCategory(source);
        }
    };
    
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
	    dest.writeString(displayName);
	}
}
