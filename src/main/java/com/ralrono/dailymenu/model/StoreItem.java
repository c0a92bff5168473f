/*
 * Store item model that Gson fills from JSON, that passes through a Parcel, and that is cached per
 * course type in the food_item table. saveStoreItems flattens each item to one row, or to one row
 * per flavour for multi-flavour items, and stamps all rows with the caller's timestamp.
 * getStoreItemsTimestamp reads that stamp back, and getStoreItems returns the plain rows of a
 * course type only for a matching day. Only the FoodItem part survives the round trip through the
 * table.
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
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StoreItem implements Parcelable
{
    @Expose
    @SerializedName(value="food_item")
    public FoodItem foodItem;
    
    @Expose
    @SerializedName(value="multi_store_items")
    public MultiStoreItem multiStoreItem;
    
    @Expose
    @SerializedName(value="first_chef")
    public Chef firstChef;
    
    @Expose
    @SerializedName(value="filter_attributes")
    public FilterAttributes filterAttributes;
    
    @Expose
    @SerializedName(value="cart_count")
    public int cartCount;
    
    public StoreItem()
    {
        
    }
    
    /**
     * Reads the four nested objects and the count in the order writeToParcel writes them; a null
     * written by writeParcelable comes back as null.
     */
    protected StoreItem(Parcel in)
    {
        foodItem=in.readParcelable(FoodItem.class.getClassLoader());
        multiStoreItem=in.readParcelable(MultiStoreItem.class.getClassLoader());
        firstChef=in.readParcelable(Chef.class.getClassLoader());
        filterAttributes=in.readParcelable(FilterAttributes.class.getClassLoader());
        cartCount=in.readInt();
    }
    
    @Override
    public String toString()
    {
        Gson gson=new Gson();
        return gson.toJson(this);
    }
    
    /**
     * Deletes only this course type's rows, so caches of other course types are kept; a null list
     * leaves this course type empty.
     */
    public static void saveStoreItems(ArrayList<StoreItem> storeItems,int courseType,long timestamp,RalroNoDbHelper dbHelper)
    {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete("food_item", "course_type_id=?", new String[]{String.valueOf(courseType)});
        if(storeItems!=null)
        {
            // One ContentValues is reused for every row; both branches put all fourteen keys, so
            // nothing carries over from the previous row.
            ContentValues storeItemValues=new ContentValues();
            for(StoreItem storeItem:storeItems)
            {
                // A direct foodItem takes precedence over multiStoreItem; an item with neither, or
                // with a null flavour list, writes no row.
                if(storeItem.foodItem!=null)
                {
                    FoodItem foodItem=storeItem.foodItem;
                    storeItemValues.put("food_item_id",foodItem.foodItemId);
                    storeItemValues.put("store_item_id",foodItem.id);
                    storeItemValues.put("course_type_id",courseType);
                    storeItemValues.put("name",foodItem.name);
                    storeItemValues.put("image_url",foodItem.imageUrl);
                    storeItemValues.put("meal_type",foodItem.mealType);
                    storeItemValues.put("meal_type_id",foodItem.mealTypeId);
                    storeItemValues.put("food_type",foodItem.foodType);
                    storeItemValues.put("course_type",foodItem.courseType);
                    storeItemValues.put("sub_course_type_name",foodItem.subCourseTypeName);
                    storeItemValues.put("sub_course_type_position",foodItem.subCourseTypePosition);
                    // 0 marks a plain item, the only kind that getStoreItems reads back.
                    storeItemValues.put("is_multi_flavour",false?1:0);
                    storeItemValues.put("slug",foodItem.slug);
                    // Every row of one save gets the same timestamp, which lets
                    // getStoreItemsTimestamp read it from any single row.
                    storeItemValues.put("time_stamp",timestamp);
                    db.insert("food_item", null, storeItemValues);
                }
                else if(storeItem.multiStoreItem!=null && storeItem.multiStoreItem.storeItems!=null)
                {
                    // each flavour of a multi-flavour item is stored as its own row
                    for(StoreItem multStoreItem:storeItem.multiStoreItem.storeItems)
                    {
                        // Flavours without a foodItem are skipped, and a flavour's own
                        // multiStoreItem is not followed, so only one level is flattened.
                        if(multStoreItem.foodItem!=null)
                        {
                            FoodItem foodItem=multStoreItem.foodItem;
                            storeItemValues.put("food_item_id",foodItem.foodItemId);
                            storeItemValues.put("store_item_id",foodItem.id);
                            storeItemValues.put("course_type_id",courseType);
                            storeItemValues.put("name",foodItem.name);
                            storeItemValues.put("image_url",foodItem.imageUrl);
                            storeItemValues.put("meal_type",foodItem.mealType);
                            storeItemValues.put("meal_type_id",foodItem.mealTypeId);
                            storeItemValues.put("food_type",foodItem.foodType);
                            storeItemValues.put("course_type",foodItem.courseType);
                            storeItemValues.put("sub_course_type_name",foodItem.subCourseTypeName);
                            storeItemValues.put("sub_course_type_position",foodItem.subCourseTypePosition);
                            // 1 marks a flavour row; getStoreItems filters these out, so they stay
                            // in the table but are not returned.
                            storeItemValues.put("is_multi_flavour",true?1:0);
                            storeItemValues.put("slug",foodItem.slug);
                            storeItemValues.put("time_stamp",timestamp);
                            db.insert("food_item", null, storeItemValues);
                        }
                    }
                }
            }
        }
        db.close();
    }
    
    /**
     * Returns the time_stamp of one row of the course type, or -1 when it has none. Because
     * saveStoreItems replaces all rows of a course type with one shared stamp, whichever row
     * SQLite returns gives the last save time.
     */
    public static long getStoreItemsTimestamp(int courseType,RalroNoDbHelper dbHelper)
    {
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor=db.query("food_item",new String[]{"time_stamp"},"course_type_id=?",new String[]{String.valueOf(courseType)},null,null,null,String.valueOf(1));
        long timestamp=-1l;
        if(cursor!=null)
        {
            if(cursor.moveToNext())
            {
                timestamp=cursor.getLong(cursor.getColumnIndex("time_stamp"));
            }
            cursor.close();
        }
        db.close();
        return timestamp;
    }
    
    /**
     * The day check is done by AppUtils2.compareDaysIgnoringTime on calendars built from the
     * stored and the requested times; when there are no plain rows, or the check fails, the list
     * is empty.
     */
    public static ArrayList<StoreItem> getStoreItems(int courseType,long timestamp,RalroNoDbHelper dbHelper)
    {
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        ArrayList<StoreItem> storeItems=new ArrayList<StoreItem>();
        Cursor cursor=db.query("food_item", new String[]{"food_item_id", "store_item_id", "name", "image_url", "meal_type", "meal_type_id", "food_type", "course_type", "sub_course_type_name", "sub_course_type_position", "slug","time_stamp"},"course_type_id=? AND is_multi_flavour=?",new String[]{String.valueOf(courseType),String.valueOf(0)},null,null,null);
        if(cursor!=null)
        {
            if(cursor.moveToNext())
            {
                // The first row stands for all of them, since one save stamps every row alike.
                long dbTimestamp=cursor.getLong(cursor.getColumnIndex("time_stamp"));
                Calendar cal1=Calendar.getInstance(Locale.ENGLISH);
                cal1.setTimeInMillis(dbTimestamp);
                Calendar cal2=Calendar.getInstance(Locale.ENGLISH);
                cal2.setTimeInMillis(timestamp);
                long days=AppUtils2.compareDaysIgnoringTime(cal1,cal2);
                // cached items are only returned when they were saved on the requested day
                if(days==0)
                {
                    // Steps back before the first row so the while loop reads it too; without this
                    // the first item would be dropped. For example, with three rows the cursor
                    // sits on row 0, moves to -1, and the loop then reads rows 0, 1 and 2.
                    cursor.moveToPrevious();
                    while(cursor.moveToNext())
                    {
                        // Only foodItem is rebuilt; multiStoreItem, firstChef and filterAttributes
                        // stay null and cartCount stays 0.
                        StoreItem storeItem=new StoreItem();
                        storeItem.foodItem=new FoodItem();
                        storeItem.foodItem.foodItemId=cursor.getLong(cursor.getColumnIndex("food_item_id"));
                        storeItem.foodItem.id=cursor.getLong(cursor.getColumnIndex("store_item_id"));
                        storeItem.foodItem.name=cursor.getString(cursor.getColumnIndex("name"));
                        storeItem.foodItem.imageUrl=cursor.getString(cursor.getColumnIndex("image_url"));
                        storeItem.foodItem.mealType=cursor.getString(cursor.getColumnIndex("meal_type"));
                        storeItem.foodItem.mealTypeId=cursor.getInt(cursor.getColumnIndex("meal_type_id"));
                        storeItem.foodItem.foodType=cursor.getString(cursor.getColumnIndex("food_type"));
                        storeItem.foodItem.courseType=cursor.getString(cursor.getColumnIndex("course_type"));
                        storeItem.foodItem.subCourseTypeName=cursor.getString(cursor.getColumnIndex("sub_course_type_name"));
                        storeItem.foodItem.subCourseTypePosition=cursor.getInt(cursor.getColumnIndex("sub_course_type_position"));
                        storeItem.foodItem.slug=cursor.getString(cursor.getColumnIndex("slug"));
                        storeItems.add(storeItem);
                    }
                }
            }
            cursor.close();
        }
        db.close();
        return storeItems;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor; writeParcelable records each nested
     * object with its class, or a null marker, so null members survive the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(foodItem, flags);
        dest.writeParcelable(multiStoreItem, flags);
        dest.writeParcelable(firstChef, flags);
        dest.writeParcelable(filterAttributes, flags);
        dest.writeInt(cartCount);
    }
    
    public static final Creator<StoreItem> CREATOR=new Creator<StoreItem>() 
    {
        
        @Override
        public StoreItem createFromParcel(Parcel source)
        {
            return new StoreItem(source);
        }

        @Override
        public StoreItem[] newArray(int size)
        {
            return new StoreItem[size];
        }
    };

}
