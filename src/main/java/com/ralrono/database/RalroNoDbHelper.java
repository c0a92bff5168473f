/*
 * Creates the full cache and cart schema when the file is new, and rebuilds some or all tables
 * when an older file is opened. Android calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. onUpgrade then picks its branch by newVer alone, not
 * by oldVer. With DATABASE_VERSION at 2, a version-1 file gets newVer 2 and takes the first
 * branch. That branch drops and recreates cart_item, combo_meal, coupon and rating_type, losing
 * their rows, while the other nine tables are left as they are.
 */
package com.ralrono.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the RalroNo.db file at schema version 2. That file holds thirteen cache and cart tables,
 * all keyed by an integer _id.
 */
public class RalroNoDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "RalroNo.db";
    /**
     * Raising this makes the framework pass the new value as newVer, and the branches in onUpgrade
     * test that value.
     */
    private static final int DATABASE_VERSION = 2;



    /**
     * Passing null selects the default cursor factory; the file itself is opened lazily on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public RalroNoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Plain CREATE TABLE here expects none of these tables to exist, which is why the last
        // upgrade branch drops all thirteen before calling onCreate.
        db.execSQL("CREATE TABLE recent_dish_search (_id INTEGER PRIMARY KEY,store_item_id TEXT,name TEXT,slug TEXT,food_type TEXT,timestamp INTEGER)");
        db.execSQL("CREATE TABLE app_settings (_id INTEGER PRIMARY KEY,value TEXT)");
        db.execSQL("CREATE TABLE static_image (_id INTEGER PRIMARY KEY,name TEXT,url TEXT,action_link TEXT,title TEXT,action_name TEXT)");
        db.execSQL("CREATE TABLE drawer_menu (_id INTEGER PRIMARY KEY,name TEXT,display_title TEXT,image_url TEXT,action_link TEXT,position INTEGER,header_title TEXT,always_enable INTEGER DEFAULT 0,sign_in_required INTEGER DEFAULT 0,show_after_sign_in INTEGER DEFAULT 0,parent_menu_id INTEGER DEFAULT 0,is_left_drawer INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE locality (_id INTEGER PRIMARY KEY,name TEXT,parent_locality_id INTEGER DEFAULT 0,parent_locality_name TEXT,latitude TEXT,longitude TEXT,display_name TEXT,timestamp INTEGER,pin_code INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE shop (_id INTEGER PRIMARY KEY,shop_id INTEGER DEFAULT 0,name TEXT,display_name TEXT,image_url TEXT,slug TEXT)");
        db.execSQL("CREATE TABLE food_item (_id INTEGER PRIMARY KEY,food_item_id INTEGER,store_item_id INTEGER,course_type_id INTEGER,name TEXT,image_url TEXT,meal_type TEXT,meal_type_id INTEGER,food_type TEXT,course_type TEXT,sub_course_type_name TEXT,sub_course_type_position INTEGER DEFAULT 0,is_multi_flavour INTEGER DEFAULT 0,slug TEXT,time_stamp INTEGER)");
        db.execSQL("CREATE TABLE company (_id INTEGER PRIMARY KEY,company_id INTEGER DEFAULT 0,name TEXT)");
        // Rows inserted without aspect ratio values get 3 by 2.
        db.execSQL("CREATE TABLE course_type_setting (_id INTEGER PRIMARY KEY,view_mode TEXT,aspect_ratio_width INTEGER DEFAULT 3,aspect_ratio_height INTEGER DEFAULT 2)");
        db.execSQL("CREATE TABLE cart_item (_id INTEGER PRIMARY KEY,food_item_id INTEGER,meal_type_id INTEGER,meal_type TEXT,food_type TEXT,min_pre_book_date TEXT,name TEXT,sell_price INTEGER,orderable_quantity INTEGER,is_combo_meal INTEGER DEFAULT 0,orderable_combo_quantity INTEGER DEFAULT 0,quantity INTEGER,time_stamp INTEGER)");
        db.execSQL("CREATE TABLE combo_meal (_id INTEGER PRIMARY KEY,name TEXT,price INTEGER DEFAULT 0,number_of_items INTEGER DEFAULT 0,max_list_price INTEGER DEFAULT 0,food_type_id INTEGER DEFAULT 0,is_active INTEGER DEFAULT 0,is_veg INTEGER DEFAULT 0,image_url TEXT,min_list_price INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE coupon (_id INTEGER PRIMARY KEY,coupon_code TEXT,description TEXT)");
        db.execSQL("CREATE TABLE rating_type (_id INTEGER PRIMARY KEY,rating_type_id INTEGER,title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // Only newVer is tested, so any upgrade to version 2 or higher lands here, whatever the
        // old version was.
        if (newVer >= 2)
        {
            // IF EXISTS lets the drop succeed even when the table was never created in the old
            // file.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "cart_item");
            // Same definition as in onCreate, so an upgraded file and a new one end up with
            // identical cart_item tables.
            sqLiteDatabase.execSQL("CREATE TABLE cart_item (_id INTEGER PRIMARY KEY,food_item_id INTEGER,meal_type_id INTEGER,meal_type TEXT,food_type TEXT,min_pre_book_date TEXT,name TEXT,sell_price INTEGER,orderable_quantity INTEGER,is_combo_meal INTEGER DEFAULT 0,orderable_combo_quantity INTEGER DEFAULT 0,quantity INTEGER,time_stamp INTEGER)");


            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "combo_meal");
            sqLiteDatabase.execSQL("CREATE TABLE combo_meal (_id INTEGER PRIMARY KEY,name TEXT,price INTEGER DEFAULT 0,number_of_items INTEGER DEFAULT 0,max_list_price INTEGER DEFAULT 0,food_type_id INTEGER DEFAULT 0,is_active INTEGER DEFAULT 0,is_veg INTEGER DEFAULT 0,image_url TEXT,min_list_price INTEGER DEFAULT 0)");


            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "coupon");
            sqLiteDatabase.execSQL("CREATE TABLE coupon (_id INTEGER PRIMARY KEY,coupon_code TEXT,description TEXT)");

            // Each dropped table is recreated at once, so all four exist again with no rows when
            // the branch ends.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "rating_type");
            sqLiteDatabase.execSQL("CREATE TABLE rating_type (_id INTEGER PRIMARY KEY,rating_type_id INTEGER,title TEXT)");

        }
        else if (newVer >= 1)
        {
            // Reached only when newVer is below 2. These nine creates use no IF NOT EXISTS, so
            // they expect none of the nine tables to be present yet.
            sqLiteDatabase.execSQL("CREATE TABLE recent_dish_search (_id INTEGER PRIMARY KEY,store_item_id TEXT,name TEXT,slug TEXT,food_type TEXT,timestamp INTEGER)");
            sqLiteDatabase.execSQL("CREATE TABLE app_settings (_id INTEGER PRIMARY KEY,value TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE static_image (_id INTEGER PRIMARY KEY,name TEXT,url TEXT,action_link TEXT,title TEXT,action_name TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE drawer_menu (_id INTEGER PRIMARY KEY,name TEXT,display_title TEXT,image_url TEXT,action_link TEXT,position INTEGER,header_title TEXT,always_enable INTEGER DEFAULT 0,sign_in_required INTEGER DEFAULT 0,show_after_sign_in INTEGER DEFAULT 0,parent_menu_id INTEGER DEFAULT 0,is_left_drawer INTEGER DEFAULT 0)");
            sqLiteDatabase.execSQL("CREATE TABLE locality (_id INTEGER PRIMARY KEY,name TEXT,parent_locality_id INTEGER DEFAULT 0,parent_locality_name TEXT,latitude TEXT,longitude TEXT,display_name TEXT,timestamp INTEGER,pin_code INTEGER DEFAULT 0)");
            sqLiteDatabase.execSQL("CREATE TABLE shop (_id INTEGER PRIMARY KEY,shop_id INTEGER DEFAULT 0,name TEXT,display_name TEXT,image_url TEXT,slug TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE food_item (_id INTEGER PRIMARY KEY,food_item_id INTEGER,store_item_id INTEGER,course_type_id INTEGER,name TEXT,image_url TEXT,meal_type TEXT,meal_type_id INTEGER,food_type TEXT,course_type TEXT,sub_course_type_name TEXT,sub_course_type_position INTEGER DEFAULT 0,is_multi_flavour INTEGER DEFAULT 0,slug TEXT,time_stamp INTEGER)");
            sqLiteDatabase.execSQL("CREATE TABLE company (_id INTEGER PRIMARY KEY,company_id INTEGER DEFAULT 0,name TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE course_type_setting (_id INTEGER PRIMARY KEY,view_mode TEXT,aspect_ratio_width INTEGER DEFAULT 3,aspect_ratio_height INTEGER DEFAULT 2)");
        }
        else
        {
            // Reached only when newVer is below 1. Every table is dropped first so that onCreate,
            // whose creates have no IF NOT EXISTS, can rebuild the whole schema from empty.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "recent_dish_search");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "app_settings");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "static_image");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "drawer_menu");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "locality");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "shop");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "food_item");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "company");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "course_type_setting");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "cart_item");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "combo_meal");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "coupon");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "rating_type");
            // Recreates all thirteen tables, so no cached or cart rows survive this branch.
            onCreate(sqLiteDatabase);
        }
    }
}
