/*
 * Holds one coupon's code and description, read from JSON through the Gson annotations and
 * mirrored into the local SQLite table "coupon". saveCoupons clears that table and writes one row
 * per coupon; getCoupons reads every row back into new Coupon objects. Both methods open a
 * database from the helper and close it before returning, so callers keep no connection open.
 */
package com.ralrono.cart.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

import java.util.ArrayList;
import java.util.List;

public class Coupon {

    @SerializedName("coupon_code")
    @Expose
    public String couponCode;

    @SerializedName("description")
    @Expose
    public String description;

    // Replaces every stored coupon with the given list.
    public static void saveCoupons(List<Coupon> coupons, RalroNoDbHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes all rows. This runs even when coupons is null, so passing
        // null leaves the table empty.
        db.delete("coupon", null, null);
        if(coupons != null) {
            for(Coupon coupon : coupons) {
                ContentValues map = new ContentValues();
                // These column keys must match the names queried in getCoupons, or the stored
                // values will not be read back.
                map.put("coupon_code", coupon.couponCode);
                map.put("description", coupon.description);
                db.insert("coupon", null, map);
            }
        }
        // Closing here means each call opens and closes its own database handle.
        db.close();
    }

    public static ArrayList<Coupon> getCoupons(RalroNoDbHelper dbHelper) {
        ArrayList<Coupon> coupons = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String columns[] = {"coupon_code", "description"};
        // There is no selection or ordering, so rows come back in whatever order SQLite returns
        // them.
        Cursor cursor = db.query("coupon", columns, null,
                null, null, null, null);
        // An empty table gives an empty list, never null.
        if(cursor != null) {
            while(cursor.moveToNext()) {
                Coupon coupon = new Coupon();
                // getColumnIndex looks up each column by name, so the order of the columns array
                // does not matter.
                coupon.couponCode = cursor.getString(cursor.getColumnIndex("coupon_code"));
                coupon.description = cursor.getString(cursor.getColumnIndex("description"));
                coupons.add(coupon);
            }
            cursor.close();
        }
        db.close();
        return coupons;
    }
}
