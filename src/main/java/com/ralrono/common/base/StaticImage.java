/*
 * Gson model of a named server image with its URL, link, title and action name, cached in the
 * static_image table. saveStaticImages replaces the whole table with the given list.
 * loadStaticImage looks up one entry by name, and the three named loaders fix the names for the
 * order confirmation banner, the brownie points header and the food item placeholder. Each method
 * opens and closes its own database handle.
 */
package com.ralrono.common.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

import java.util.List;

public class StaticImage
{
	@Expose
	@SerializedName("name")
	public String name;
	@Expose
	@SerializedName("url")
	public String url;
	@Expose
	@SerializedName("link")
	public String link;
	@Expose
	@SerializedName("title")
	public String title;
	@Expose
	@SerializedName("action_name")
	public String actionName;

	public static StaticImage loadOrderConfirmationBanner(final RalroNoDbHelper database) { return StaticImage.loadStaticImage("order_confirmation_banner_app", database); }

	public static StaticImage loadBrowniePointsHeader(final RalroNoDbHelper database) { return StaticImage.loadStaticImage("brownie_points_header", database); }

	public static StaticImage loadFoodItemPlaceholder(final RalroNoDbHelper database) { return StaticImage.loadStaticImage("food_item_placeholder_image", database); }

	public static void saveStaticImages(final List<StaticImage> staticImages, final RalroNoDbHelper database)
	{
		final SQLiteDatabase writableDatabase = database.getWritableDatabase();
		// The table is wiped even when the list is null, so a null list leaves no cached images.
		writableDatabase.delete("static_image", null, null);

		if(staticImages != null)
		{
			// One ContentValues is reused for every row. Each image puts all five columns before
			// its insert, so no value carries over from the previous image.
			final ContentValues values = new ContentValues();
			for(final StaticImage image : staticImages)
			{
				values.put("name", image.name);
				values.put("url", image.url);
				// The link field is stored in the action_link column, and the loader reads it back
				// from there.
				values.put("action_link", image.link);
				values.put("title", image.title);
				values.put("action_name", image.actionName);
				writableDatabase.insert("static_image", null, values);
			}
		}
		writableDatabase.close();
	}

	public static StaticImage loadStaticImage(final String name, final RalroNoDbHelper database)
	{
		// Stays null when no row has this name, so callers get null rather than an empty image.
		StaticImage image = null;

		final SQLiteDatabase readableDatabase = database.getReadableDatabase();
		final Cursor query = readableDatabase.query("static_image", new String[]{"url", "action_link", "title", "action_name"}, "name=?", new String[]{name}, null, null, null);
		if(query != null)
		{
			// If several rows share the name, only the first row the query returns is used.
			if(query.moveToFirst())
			{
				image = new StaticImage();
				image.name = name;
				image.url = query.getString(query.getColumnIndex("url"));
				image.link = query.getString(query.getColumnIndex("action_link"));
				image.title = query.getString(query.getColumnIndex("title"));
				image.actionName = query.getString(query.getColumnIndex("action_name"));
			}
			query.close();
		}
		readableDatabase.close();

		return image;
	}
}
