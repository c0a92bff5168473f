/*
 * Maps combo meal JSON into fields and caches a list of them in the combo_meal SQLite table.
 * saveComboMeals replaces the whole table with the given list, and getComboMeals reads every row
 * back into new objects, so a read returns what the last save wrote. Each method opens its own
 * database from the helper and closes it before returning.
 */
package com.ralrono.dailymenu.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ComboMeal
{
    @Expose
    @SerializedName(value="id")
    public int id;

    @Expose
    @SerializedName(value="name")
    public String name;

    @Expose
    @SerializedName(value="price")
    public int price;

    @Expose
    @SerializedName(value="number_of_item")
    public int numberOfItems;
    
    @Expose
    @SerializedName(value="max_list_price")
    public int maxListPrice;
    
    @Expose
    @SerializedName(value="food_type_id")
    public int foodTypeId;
    
    @Expose
    @SerializedName(value="active")
    public boolean active;
    
    @Expose
    @SerializedName(value="is_veg")
    public boolean isVeg;
    
    @Expose
    @SerializedName(value="combo_image_url")
    public String comboImageUrl;
    
    @Expose
    @SerializedName(value="min_list_price")
    public int minListPrice;
    
    /**
     * Deletes every row before inserting, so the table ends up holding exactly the given list; a
     * null or empty list leaves it empty.
     */
    public static void saveComboMeals(RalroNoDbHelper dbHelper, List<ComboMeal> comboMeals)
    {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete("combo_meal", null,null);
        if(comboMeals!=null)
        {
            for(ComboMeal comboMeal:comboMeals)
            {
                ContentValues values=new ContentValues();
                values.put("_id",comboMeal.id);
                // String.valueOf on a String reference uses the Object overload, so a null name is
                // stored as the text "null" rather than SQL NULL; the image URL below is handled
                // the same way.
                values.put("name",String.valueOf(comboMeal.name));
                values.put("price",comboMeal.price);
                values.put("number_of_items",comboMeal.numberOfItems);
                values.put("max_list_price",comboMeal.maxListPrice);
                values.put("food_type_id",comboMeal.foodTypeId);
                // Booleans are stored as 1 or 0, and getComboMeals turns them back by testing for
                // 1.
                values.put("is_active",comboMeal.active?1:0);
                values.put("is_veg",comboMeal.isVeg?1:0);
                values.put("image_url",String.valueOf(comboMeal.comboImageUrl));
                values.put("min_list_price",comboMeal.minListPrice);
                db.insert("combo_meal", null, values);
                
            }
        }
        db.close();
    }
    
    /**
     * Builds a fresh ComboMeal per row in whatever order SQLite returns, since the query has no
     * ORDER BY; an empty table gives an empty list, never null.
     */
    public static ArrayList<ComboMeal> getComboMeals(RalroNoDbHelper dbHelper)
    {
        ArrayList<ComboMeal> comboMeals=new ArrayList<ComboMeal>();
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String[] columns={"_id","name","price","number_of_items","max_list_price","food_type_id","is_active","is_veg","image_url","min_list_price"};
        Cursor cursor=db.query("combo_meal", columns, null, null, null, null, null);
        if(cursor!=null)
        {
            while(cursor.moveToNext())
            {
                ComboMeal comboMeal=new ComboMeal();
                comboMeal.id=cursor.getInt(cursor.getColumnIndex("_id"));
                comboMeal.name=cursor.getString(cursor.getColumnIndex("name"));
                comboMeal.price=cursor.getInt(cursor.getColumnIndex("price"));
                comboMeal.numberOfItems=cursor.getInt(cursor.getColumnIndex("number_of_items"));
                comboMeal.maxListPrice=cursor.getInt(cursor.getColumnIndex("max_list_price"));
                comboMeal.foodTypeId=cursor.getInt(cursor.getColumnIndex("food_type_id"));
                // Any stored value other than 1 reads back as false.
                comboMeal.active=cursor.getInt(cursor.getColumnIndex("is_active"))==1;
                comboMeal.isVeg=cursor.getInt(cursor.getColumnIndex("is_veg"))==1;
                comboMeal.comboImageUrl=cursor.getString(cursor.getColumnIndex("image_url"));
                comboMeal.minListPrice=cursor.getInt(cursor.getColumnIndex("min_list_price"));
                comboMeals.add(comboMeal);
            }
            cursor.close();
        }
        // The list is still returned, possibly empty, when the cursor was null.
        db.close();
        return comboMeals;
    }
    
}
