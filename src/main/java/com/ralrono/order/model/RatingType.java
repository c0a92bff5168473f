/*
 * Maps a rating type between its JSON form (id, title) and a local SQLite table named rating_type,
 * through the app's database helper. saveAll replaces the whole table with the given list, and
 * loadAll reads every row back in query order; each opens and closes its own database handle.
 */
package com.ralrono.order.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

import java.util.ArrayList;
import java.util.List;

public class RatingType {

    @Expose
    @SerializedName("id")
    public int ratingTypeId;

    @Expose
    @SerializedName("title")
    public String title;

    public static void saveAll(List<RatingType> ratingTypes, RalroNoDbHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Clearing first makes saveAll a full replace: a null or empty list leaves the table
        // empty, and rows from earlier saves do not linger.
        db.delete("rating_type", null, null);

        if (ratingTypes != null) {
            // One ContentValues is reused for every row, so it is cleared on each pass to keep
            // columns from carrying over.
            ContentValues values = new ContentValues();
            for (RatingType thisRatingType : ratingTypes) {
                values.clear();
                values.put("rating_type_id", thisRatingType.ratingTypeId);
                values.put("title", thisRatingType.title);
                db.insert("rating_type", null, values);
            }
        }

        db.close();
    }

    public static ArrayList<RatingType> loadAll(RalroNoDbHelper dbHelper) {
        ArrayList<RatingType> ratingTypes = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("rating_type",
                new String[]{"rating_type_id", "title"},
                null,
                null,
                null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RatingType thisRatingType = new RatingType();
                thisRatingType.ratingTypeId = cursor.getInt(cursor.getColumnIndex("rating_type_id"));
                thisRatingType.title = cursor.getString(cursor.getColumnIndex("title"));

                ratingTypes.add(thisRatingType);
            }
            cursor.close();
        }
        db.close();

        return ratingTypes;
    }
}
