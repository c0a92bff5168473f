/*
 * Shop data that Gson fills from JSON, that can travel in a Parcel, and that is cached in the shop
 * table. saveShops replaces the table and keeps one image URL per shop, the list or the grid URL
 * depending on the stored CourseTypeSetting. getShops reads rows back with that single URL in
 * imageUrl, and indexOfShop searches the result by id.
 */
package com.ralrono.dailymenu.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.database.RalroNoDbHelper;

import java.util.ArrayList;
import java.util.List;

public class Shop implements Parcelable
{
    @Expose
    @SerializedName(value="id")
    public int id;
	
	@Expose
	@SerializedName(value="name")
	public String name;

    @Expose
    @SerializedName(value="display_name")
    public String displayName;
	
	@Expose
	@SerializedName(value="image_url")
	public String imageUrl;
	
	@Expose
	@SerializedName(value="grid_image_url")
	public String gridImageUrl;

    @Expose
    @SerializedName(value="list_image_url")
    public String listImageUrl;
	
	@Expose
	@SerializedName(value="slug")
	public String slug;
	
	/**
	 * Returns the object as JSON from a new default Gson rather than a readable summary.
	 */
	@Override
	public String toString()
	{
		Gson gson=new Gson();
		return gson.toJson(this);
	}
	
	/**
	 * True only when name is exactly "UserRecommendation" (case-sensitive); a null name gives
	 * false.
	 */
	public boolean isUserRecommendation()
	{
	    if(name!=null && name.equals("UserRecommendation"))
	    {
            return true;
	    }
	    return false;
	}

	public static void saveShops(List<Shop> shops,RalroNoDbHelper dbHelper)
	{
	    // The setting is loaded before the writable database is opened. The image choice is fixed
	    // at save time, so switching modes later does not change the stored URLs until shops are
	    // saved again.
	    CourseTypeSetting courseTypeSetting=CourseTypeSetting.loadCourseTypeSetting(dbHelper);
	    boolean isListMode=courseTypeSetting.isListMode();
	    SQLiteDatabase db=dbHelper.getWritableDatabase();
	    db.delete("shop", null,null);
        if(shops!=null)
        {
            // One ContentValues is reused across shops; every iteration puts all five keys, so no
            // value carries over from the previous shop.
            ContentValues values=new ContentValues();
            for(Shop shop:shops)
            {
                // Null entries in the list are skipped.
                if(shop!=null)
                {
                    values.put("shop_id", shop.id);
                    values.put("name", shop.name);
                    values.put("display_name",shop.displayName);
                    // the stored image depends on whether shops are shown as a list or a grid
                    values.put("image_url", isListMode?shop.listImageUrl:shop.gridImageUrl);
                    values.put("slug", shop.slug);
                    db.insert("shop", null, values);
                }
            }
        }
        db.close();
	}
	
	/**
	 * The stored image URL goes into imageUrl, so gridImageUrl and listImageUrl are null on the
	 * returned shops; rows come in SQLite's order because there is no ORDER BY.
	 */
	public static ArrayList<Shop> getShops(RalroNoDbHelper dbHelper)
	{
	    ArrayList<Shop> shops=new ArrayList<Shop>();
	    SQLiteDatabase db=dbHelper.getReadableDatabase();
	    String[] columns={"shop_id","name","display_name","image_url","slug"};
	    Cursor cursor=db.query("shop", columns, null, null, null, null, null);
	    if(cursor!=null)
	    {
	        while(cursor.moveToNext())
	        {
	            Shop shop=new Shop();
	            shop.id=cursor.getInt(cursor.getColumnIndex("shop_id"));
	            shop.name=cursor.getString(cursor.getColumnIndex("name"));
                shop.displayName=cursor.getString(cursor.getColumnIndex("display_name"));
	            shop.imageUrl=cursor.getString(cursor.getColumnIndex("image_url"));
	            shop.slug=cursor.getString(cursor.getColumnIndex("slug"));
	            shops.add(shop);
	        }
	        cursor.close();
	    }
	    db.close();
	    return shops;
	}
	
	/**
	 * Returns the shop's position in getShops order, or -1 when shopId is zero or negative or no
	 * row matches. For example, stored ids 7, 3, 9 with shopId 3 give 1. Each call reads the whole
	 * table.
	 */
	public static int indexOfShop(int shopId,RalroNoDbHelper dbHelper)
	{
	    if(shopId > 0)
	    {
	        ArrayList<Shop> shops=Shop.getShops(dbHelper);
	        int size=shops.size();
	        for(int i=0;i<size;i++)
	        {
	            Shop shop=shops.get(i);
	            if(shop.id==shopId)
	            {
	                return i;
	            }
	        }
	    }
	    return -1;
	}

	public Shop()
    {
		
    }
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every later field.
	 */
	protected Shop(Parcel in)
	{
	    id=in.readInt();
	    name = in.readString();
        displayName = in.readString();
	    imageUrl = in.readString();
        gridImageUrl = in.readString();
        listImageUrl = in.readString();
	    slug = in.readString();
	}

	public static final Creator<Shop> CREATOR= new Creator<Shop>() 
	{
        @Override
        public Shop[] newArray(int size) 
        {
            return new Shop[size];
        }

        @Override
        public Shop createFromParcel(Parcel source) 
        {
            return new Shop(source);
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
	    dest.writeInt(id);
	    dest.writeString(name);
        dest.writeString(displayName);
	    dest.writeString(imageUrl);
        dest.writeString(gridImageUrl);
        dest.writeString(listImageUrl);
	    dest.writeString(slug);
	}
}
