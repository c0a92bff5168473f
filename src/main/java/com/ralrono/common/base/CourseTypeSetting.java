/*
 * Gson model of a course listing's view mode and image aspect ratio, stored as one row of the
 * course_type_setting table. saveCourseTypeSetting replaces that row, and loadCourseTypeSetting
 * reads it back. The loader fills in defaults when the row is missing and for any side of the
 * ratio that is not positive. Both methods close the database they open.
 */
package com.ralrono.common.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

public class CourseTypeSetting
{
	@Expose
	@SerializedName("view_mode")
	public String    viewMode;
	@Expose
	@SerializedName("image_ratio")
	public ImageSize imageRatio;

	/**
	 * Any other mode, null included, falls into the non-list case.
	 */
	public boolean isListMode() { return this.viewMode != null && this.viewMode.equalsIgnoreCase("list"); }

	public static void saveCourseTypeSetting(final CourseTypeSetting setting, final RalroNoDbHelper database)
	{
		final SQLiteDatabase writableDatabase = database.getWritableDatabase();
		// Deleting first keeps the table to at most one row; a null setting only clears it.
		writableDatabase.delete("course_type_setting", null, null);

		if(setting != null)
		{
			final ContentValues values = new ContentValues();
			values.put("view_mode", setting.viewMode);
			// A missing ratio is stored as 0 by 0, which the loader turns back into its default.
			values.put("aspect_ratio_width", setting.imageRatio != null ? setting.imageRatio.width : 0);
			values.put("aspect_ratio_height", setting.imageRatio != null ? setting.imageRatio.height : 0);
			writableDatabase.insert("course_type_setting", null, values);
		}
		writableDatabase.close();
	}

	public static CourseTypeSetting loadCourseTypeSetting(final RalroNoDbHelper database)
	{
		final CourseTypeSetting setting = new CourseTypeSetting();
		// Used as-is when the table is empty: grid with a 3:2 ratio.
		setting.viewMode = "grid";
		setting.imageRatio = new ImageSize();
		setting.imageRatio.width = 3;
		setting.imageRatio.height = 2;

		final SQLiteDatabase readableDatabase = database.getReadableDatabase();
		// The limit of 1 reads only the first row.
		final Cursor cursor = readableDatabase.query("course_type_setting", new String[]{"view_mode", "aspect_ratio_width", "aspect_ratio_height"}, null, null, null, null, null, String.valueOf(1));
		if(cursor != null)
		{
			if(cursor.moveToNext())
			{
				setting.viewMode = cursor.getString(cursor.getColumnIndex("view_mode"));
				setting.imageRatio.width = cursor.getInt(cursor.getColumnIndex("aspect_ratio_width"));
				setting.imageRatio.height = cursor.getInt(cursor.getColumnIndex("aspect_ratio_height"));
			}
			cursor.close();
		}
		readableDatabase.close();

		// A side that is not positive gets a default that depends on the mode: 4:1 for list, 3:2
		// otherwise. Example: a stored row of list, 0, 0 loads as list 4:1, and grid, 16, 0 loads
		// as 16:2.
		if(setting.isListMode())
		{
			setting.imageRatio.width = setting.imageRatio.width > 0 ? setting.imageRatio.width : 4;
			setting.imageRatio.height = setting.imageRatio.height > 0 ? setting.imageRatio.height : 1;
		}
		else
		{
			setting.imageRatio.width = setting.imageRatio.width > 0 ? setting.imageRatio.width : 3;
			setting.imageRatio.height = setting.imageRatio.height > 0 ? setting.imageRatio.height : 2;
		}

		return setting;
	}
}
