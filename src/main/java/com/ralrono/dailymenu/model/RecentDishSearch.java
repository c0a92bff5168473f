/*
 * Keeps the two most recently searched dishes in the recent_dish_search table, each with store
 * item id, name, slug, food type and a save time in milliseconds. saveRecentDishSearch inserts
 * until two rows exist and from then on overwrites a row in place. getRecentDishSearches returns
 * up to two rows newest first, and clearRecentDishSearches empties the table. The same fields also
 * receive JSON under id, name, slug and food_type.
 */
package com.ralrono.dailymenu.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RecentDishSearch
{
    @Expose
    @SerializedName(value="id")
    public String storeItemId=null;
    @Expose
    @SerializedName(value="name")
    public String name=null;
    @Expose
    @SerializedName(value="slug")
    public String slug=null;
    @Expose
    @SerializedName(value="food_type")
    public String foodType=null;
    public int limit=2;
    
    public RecentDishSearch()
    {
        
    }
    
    public RecentDishSearch(String storeItemId,String name,String slug,String foodType,int limit)
    {
        this.storeItemId=storeItemId;
        this.name=name;
        this.slug=slug;
        this.foodType=foodType;
        this.limit=limit;
    }
    
    /**
     * Reads the newest two rows first to choose between insert and update, so the table does not
     * grow past two rows through this method. Once it is full, storeItemId must be non-null,
     * because equals is called on it.
     */
    public static void saveRecentDishSearch(RecentDishSearch recentDishSearch,RalroNoDbHelper dbHelper)
    {
        String[] columns={
                "_id",
                "store_item_id",
                "name",
                "slug",
                "food_type",
                "timestamp"};
        
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        Cursor cursor=db.query("recent_dish_search", columns, null, null, null, null, "timestamp DESC", String.valueOf(2));
        if(cursor!=null)
        {
            ContentValues values=new ContentValues();
            values.put("store_item_id",recentDishSearch.storeItemId);
            values.put("name",recentDishSearch.name);
            values.put("slug",recentDishSearch.slug);
            values.put("food_type",recentDishSearch.foodType);
            // The current time in epoch milliseconds orders rows newest first; the locale has no
            // effect on this value.
            values.put("timestamp",Calendar.getInstance(Locale.ENGLISH).getTimeInMillis());
            if(cursor.getCount()>=2)
            {
                // when full, overwrite the row of the same item or else the oldest one
                while(cursor.moveToNext())
                {
                    // Rows come newest first, so the second row is the oldest. For example, with A
                    // newest and B older, saving B updates B's row and saving C falls through to
                    // isLast and replaces B; either way the updated row gets the new timestamp and
                    // becomes the newest.
                    if(recentDishSearch.storeItemId.equals(cursor.getString(cursor.getColumnIndex("store_item_id"))) || cursor.isLast())
                    {
                        db.update("recent_dish_search", values, "_id=?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                        break;
                    }
                }
            }
            else
            {
                // With fewer than two rows, a new row is added without looking for a matching
                // store item id.
                db.insert("recent_dish_search", null, values);
            }
            cursor.close();
        }
        db.close();
    }
    
    /**
     * Returns at most two entries, newest first; _id and timestamp are selected but not copied,
     * and limit keeps its default of 2.
     */
    public static ArrayList<RecentDishSearch> getRecentDishSearches(RalroNoDbHelper dbHelper)
    {
        ArrayList<RecentDishSearch> recentDishSearches=new ArrayList<RecentDishSearch>();
        String[] columns={
                "_id",
                "store_item_id",
                "name",
                "slug",
                "food_type",
                "timestamp"};
        
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor=db.query("recent_dish_search", columns, null, null, null, null, "timestamp DESC", String.valueOf(2));
        if(cursor!=null)
        {
            while(cursor.moveToNext())
            {
                RecentDishSearch recentDishSearch=new RecentDishSearch();
                recentDishSearch.storeItemId=cursor.getString(cursor.getColumnIndex("store_item_id"));
                recentDishSearch.name=cursor.getString(cursor.getColumnIndex("name"));
                recentDishSearch.slug=cursor.getString(cursor.getColumnIndex("slug"));
                recentDishSearch.foodType=cursor.getString(cursor.getColumnIndex("food_type"));
                recentDishSearches.add(recentDishSearch);
            }
            cursor.close();
        }
        db.close();
        return recentDishSearches;
    }
    
    /**
     * Removes every stored search, so a later save starts again from an empty table.
     */
    public static void clearRecentDishSearches(RalroNoDbHelper dbHelper)
    {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete("recent_dish_search",null,null);
        db.close();
    }
}
