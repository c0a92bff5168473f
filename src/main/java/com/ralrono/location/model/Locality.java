/*
 * Models a selectable delivery locality and manages a local history of chosen localities. Gson
 * fills it from JSON and it travels as a Parcelable, while the static helpers keep rows in a
 * SQLite "locality" table keyed by locality id and stamped with a time, so the newest row counts
 * as the current locality. Selection enters through selectLocalityWithConfirmation, which compares
 * the stored parent id with the new one and may ask the user to confirm when the cart has items.
 * It then calls changeLocality, which calls CartDatabase.clearCart when the parent changed, saves
 * the row, copies the fields into preferences and sends tracking events. Control finally returns
 * to the calling activity.
 */
package com.ralrono.location.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Locality implements Parcelable {

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("parent_id")
	public int parentId;

	@Expose
	@SerializedName("id")
	public int localityId;

	@Expose
	@SerializedName("pin_code")
	public int pinCode;

	@Expose
	@SerializedName("parent_locality_name")
	public String parentLocalityName;
	@SerializedName("latitude")
	public double latitude;
	@SerializedName("longitude")
	public double longitude;
	/**
	 * A label that can replace name; it stays null until applyAddressDetails, a stored row or a
	 * parcel sets it.
	 */
	@SerializedName("selected_display_name")
	public String selectedDisplayName = null;

	/**
	 * Reads in the same sequence writeToParcel writes, so both methods must change together.
	 */
	protected Locality(Parcel in) {
		name = in.readString();
		parentId = in.readInt();
		localityId = in.readInt();
		pinCode = in.readInt();
		parentLocalityName = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		selectedDisplayName = in.readString();
	}

	public Locality() {
	}

	public static final Creator<Locality> CREATOR = new Creator<Locality>() {
		@Override
		public Locality createFromParcel(Parcel in) {
			return new Locality(in);
		}

		@Override
		public Locality[] newArray(int size) {
			return new Locality[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(parentId);
		dest.writeInt(localityId);
		dest.writeInt(pinCode);
		dest.writeString(parentLocalityName);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(selectedDisplayName);
	}

	/**
	 * Prefers the chosen label and falls back to name when selectedDisplayName fails
	 * AppUtils2.isValidText.
	 */
	public String getDisplayName() {
		return AppUtils2.isValidText(selectedDisplayName) ? selectedDisplayName : name;
	}

	/**
	 * Builds a label from an address: with title "Work" and address "Block B" the result is
	 * "Work\nBlock B"; with a valid title but no valid address, only the title; with a null
	 * argument or an invalid title, the label reverts to name.
	 */
	public void applyAddressDetails(AddressDetails addressDetails) {
		if (addressDetails != null && AppUtils2.isValidText(addressDetails.title)) {
			selectedDisplayName = addressDetails.title;
			if (AppUtils2.isValidText(addressDetails.address)) {
				selectedDisplayName += "\n" + addressDetails.address;
			}
		} else {
			selectedDisplayName = name;
		}
	}

	/**
	 * Inserts or updates the locality row, stamps it with the current time, then trims old rows. A
	 * null locality leaves the table untouched, but the database is still opened and closed.
	 */
	public static void saveLocality(Locality locality, RalroNoDbHelper holaDbHelper) {
		SQLiteDatabase db = holaDbHelper.getWritableDatabase();
		if (locality != null) {
			ContentValues values = new ContentValues();
			values.put("name", locality.name);
			// parentId is stored as parent_locality_id and localityId as _id; loadLocality and
			// loadRecentLocalities read them back under the same names.
			values.put("parent_locality_id", locality.parentId);
			values.put("pin_code", locality.pinCode);
			values.put("parent_locality_name", locality.parentLocalityName);
			values.put("latitude", locality.latitude);
			values.put("longitude", locality.longitude);
			values.put("display_name", locality.selectedDisplayName);
			//Update timestamp on every operation
			values.put("timestamp", Calendar.getInstance(Locale.ENGLISH).getTimeInMillis());

			// Updates by _id first and inserts, with _id added, only when no row matched. Saving
			// the same locality again therefore refreshes its timestamp instead of adding a second
			// row.
			int count = db.update("locality", values, "_id=?", new String[]{String.valueOf(locality.localityId)});
			if (count < 1) {
				values.put("_id", locality.localityId);
				db.insert("locality", null, values);
			}

			//Delete other localities (Only 3 most recent localities will be kept in database)
			Cursor cursor = db.query("locality", new String[]{"_id", "timestamp"}, null, null, null, null, "timestamp DESC", String.valueOf(3));
			// The query returns the three newest rows, and the last of them gives the cutoff;
			// every row older than it is deleted. With timestamps 50, 40, 30 and 20 the cutoff is
			// 30, so only the row at 20 goes. Rows that share the cutoff time all survive.
			if (cursor != null) {
				if (cursor.moveToLast()) {
					long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
					// The cursor is closed before the delete runs, and also in the else branch
					// when no rows came back.
					cursor.close();
					db.delete("locality", "timestamp < ?", new String[]{String.valueOf(time)});
				} else cursor.close();
			}
		}
		db.close();
	}

	/**
	 * Returns the most recently saved locality, or null when the table is empty. Only the first
	 * row of the newest-first result is read.
	 */
	public static Locality loadLocality(RalroNoDbHelper holaDbHelper) {
		Locality locality = null;

		SQLiteDatabase db = holaDbHelper.getReadableDatabase();
		// Columns are looked up by name, so this selection must list every column read below.
		Cursor cursor = db.query("locality", new String[]{"_id", "pin_code", "parent_locality_id", "name",
				"latitude", "longitude", "display_name", "parent_locality_name"}, null, null, null, null, "timestamp DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				locality = new Locality();
				locality.localityId = cursor.getInt(cursor.getColumnIndex("_id"));
				locality.pinCode = cursor.getInt(cursor.getColumnIndex("pin_code"));
				locality.parentId = cursor.getInt(cursor.getColumnIndex("parent_locality_id"));
				locality.name = cursor.getString(cursor.getColumnIndex("name"));
				locality.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				locality.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				locality.selectedDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
				locality.parentLocalityName = cursor.getString(cursor.getColumnIndex("parent_locality_name"));
			}
			cursor.close();
		}
		db.close();
		return locality;
	}

	/**
	 * Returns up to size localities, newest first. A size below 1 becomes 2, so 0 or -5 still
	 * yields at most two rows. Since saveLocality trims the table, large sizes return only what is
	 * still stored.
	 */
	public static List<Locality> loadRecentLocalities(RalroNoDbHelper holaDbHelper, int size) {
		if (size < 1)
			size = 2;
		List<Locality> localities = new ArrayList<>();

		SQLiteDatabase db = holaDbHelper.getReadableDatabase();
		Cursor cursor = db.query("locality", new String[]{"_id", "pin_code", "parent_locality_id", "name",
				"latitude", "longitude", "display_name", "parent_locality_name"}, null, null, null, null, "timestamp DESC", String.valueOf(size));
		if (cursor != null) {
			Locality locality;
			// The cursor starts before the first row, so this loop visits each returned row once;
			// an empty table gives an empty list, not null.
			while (cursor.moveToNext()) {
				locality = new Locality();
				locality.localityId = cursor.getInt(cursor.getColumnIndex("_id"));
				locality.pinCode = cursor.getInt(cursor.getColumnIndex("pin_code"));
				locality.parentId = cursor.getInt(cursor.getColumnIndex("parent_locality_id"));
				locality.name = cursor.getString(cursor.getColumnIndex("name"));
				locality.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				locality.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				locality.selectedDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
				locality.parentLocalityName = cursor.getString(cursor.getColumnIndex("parent_locality_name"));
				localities.add(locality);
			}
			cursor.close();
		}
		db.close();

		return localities;
	}

	/**
	 * Keeps only the current locality: it loads the newest row, then deletes every row with a
	 * different _id. Nothing happens when the table is empty. loadLocality closes its own handle,
	 * which is why a new writable one is opened here.
	 */
	public static void removeOtherLocalities(RalroNoDbHelper holaDbHelper) {
		Locality locality = loadLocality(holaDbHelper);
		if (locality != null) {
			SQLiteDatabase db = holaDbHelper.getWritableDatabase();
			db.delete("locality", "_id IS NOT ?", new String[]{String.valueOf(locality.localityId)});
			db.close();
		}
	}

	/**
	 * Empties the table and blanks the "id" preference; the other preference keys written by
	 * changeLocality keep their values.
	 */
	public static void clearLocalities(RalroNoDbHelper holaDbHelper, AppPreferences preferences) {
		SQLiteDatabase db = holaDbHelper.getWritableDatabase();
		db.delete("locality", null, null);
		db.close();
		preferences.set("id", "");
	}

	/**
	 * Reads the stored locality before saving the new one. After saveLocality the new locality
	 * would be the newest row, and the comparison would always match. When nothing was stored, the
	 * cart is left alone. The locality argument is dereferenced without a check.
	 */
	public static void changeLocality(Locality locality, long addressId, RalroNoDbHelper holaDbHelper, AppPreferences preferences) {
		Locality lastLocality = loadLocality(holaDbHelper);
		// Only a different parent id triggers clearCart; moving between localities under the same
		// parent skips it.
		if (lastLocality != null && lastLocality.parentId != locality.parentId) {
			CartDatabase.clearCart(holaDbHelper);
		}
		saveLocality(locality, holaDbHelper);
		preferences.set("default_selected_address_id", addressId);
		preferences.set("id", String.valueOf(locality.localityId));
		preferences.set("pin_code", String.valueOf(locality.pinCode));
		preferences.set("parent_id", String.valueOf(locality.parentId));
		preferences.set("name", locality.name);
		preferences.set("selected_latitude", String.valueOf(locality.latitude));
		preferences.set("selected_longitude", String.valueOf(locality.longitude));
		// Same fallback as getDisplayName, so the stored preference is the chosen label or else
		// the plain name.
		String selectedDisplayName = AppUtils2.isValidText(locality.selectedDisplayName) ? locality.selectedDisplayName : locality.name;
		preferences.set("selected_display_name", selectedDisplayName);
		//Tracking of pin code change
		RalronoApp.getInstance().trackEventFromResources(R.string.ga_screen_location
				, R.string.ga_category_change_location
				, R.string.ga_action_pin_code_change
				, R.string.ga_label_success
				, 1L);
		// Sends the pin code and the parent locality name as event attributes.
		HashMap<String, Object> webEngageEventData = new HashMap<String, Object>();
		webEngageEventData.put("pin_code", locality.pinCode);
		webEngageEventData.put("parent_locality_name", locality.parentLocalityName);
		RalronoApp.getInstance().trackWebEngageEvent("Location", "pin_code_change", webEngageEventData);

	}

	/**
	 * Same as selectLocalityWithConfirmation, with an empty meal type id.
	 */
	public static void selectLocality(final Locality locality, final long addressId, final boolean isAddressAdded, final boolean isGiftAMeal, final Activity activity, final RalroNoDbHelper holaDbHelper, final AppPreferences preferences) {
		selectLocalityWithConfirmation(locality, addressId, "", isAddressAdded, isGiftAMeal, activity, holaDbHelper, preferences);
	}

	/**
	 * With no stored locality the current parent id is taken as -1, so the new locality counts as
	 * a parent change unless its parent id is also -1. If the parent differs and the cart has
	 * items, a confirm dialog is shown, and nothing changes until the positive button is tapped.
	 * Otherwise, when an address was just added, a notice dialog comes first; in every other case
	 * the selection completes at once. Exceptions are logged, not rethrown.
	 */
	public static void selectLocalityWithConfirmation(final Locality locality, final long addressId, final String mealTypeId, final boolean isAddressAdded, final boolean isGiftAMeal, final Activity activity, final RalroNoDbHelper holaDbHelper, final AppPreferences preferences) {
		try {
			final Locality currentLocality = loadLocality(holaDbHelper);
			final int parentLocalityId = (currentLocality != null ? currentLocality.parentId : -1);

			if ((parentLocalityId != locality.parentId) && (CartDatabase.getTotalItemCount(holaDbHelper) > 0)) {
				DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming applies the change. Then either the home screen shows the
						// meal type, or "success" is returned with the meal type and gift flag and
						// the activity finishes.
						changeLocality(locality, addressId, holaDbHelper, preferences);
						if (activity instanceof HomeActivity) {
							((HomeActivity) activity).showMealType(mealTypeId);
						} else {
							Intent data = new Intent();
							data.putExtra("data", "success");
							data.putExtra("mealTypeId", mealTypeId);
							data.putExtra("isGiftAMeal", isGiftAMeal);
							activity.setResult(Activity.RESULT_OK, data);
							activity.finish();
						}

					}
				};
				String message;
				String positiveButtonTitle;
				String title;
				// A newly added address gets address-specific wording with an OK button and no
				// title; otherwise the prompt has a title and a Change button.
				if (isAddressAdded) {
					message = activity.getString(R.string.msg_add_addr_locality_change_confirmation);
					positiveButtonTitle = activity.getString(R.string.button_ok);
					title = null;
				} else {
					message = activity.getString(R.string.msg_parent_locality_change_confirmation);
					positiveButtonTitle = activity.getString(R.string.button_change);
					title = activity.getString(R.string.lbl_change_pin_code);
				}
				AppUtils2.showConfirmDialogWithButton(activity, title, message, yesListener, positiveButtonTitle);

			} else {

                                 if (isAddressAdded) {
                                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
    
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
    
                                            // The listener runs after the outer try block has
                                            // finished, so it needs its own catch.
                                            try {
                                                finishLocalitySelection(currentLocality,locality,addressId,mealTypeId,isGiftAMeal,activity,holaDbHelper,preferences);
                                            } catch (Exception e) {
                                                    Logger.log(Locality.class.getName(),String.valueOf(e.getMessage()));
                                            }
                                        }
                                    };
    
                                    AppUtils2.showCustomDialog(activity, null,activity.getString(R.string.msg_address_added), buttonListener,null,activity.getString(R.string.button_ok),"");
    
                         } else {
                                finishLocalitySelection(currentLocality, locality, addressId, mealTypeId, isGiftAMeal, activity, holaDbHelper, preferences);
                        	}
			}
		} catch(Exception e) {
			Logger.log(Locality.class.getName(),String.valueOf(e.getMessage()));
		}
	}

	/**
	 * currentLocality was loaded by the caller before changeLocality saves the new one, so the
	 * checks below still see the previous state. For callers other than HomeActivity, the result
	 * is "success" when the parent changed, "refresh" when only the locality id changed, and
	 * "failed" when both match, such as reselecting the same locality. All three return RESULT_OK.
	 */
	private static void finishLocalitySelection(Locality currentLocality, Locality locality, long addressId, String mealTypeId, boolean isGiftAMeal, Activity activity, RalroNoDbHelper holaDbHelper, AppPreferences preferences) {
		final int parentLocalityId = (currentLocality != null ? currentLocality.parentId : -1);
		final int primaryLocalityId = (currentLocality != null ? currentLocality.localityId : -1);
		changeLocality(locality, addressId, holaDbHelper, preferences);
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).showMealType(mealTypeId);
		} else {
			Intent data = new Intent();
			if(parentLocalityId != locality.parentId)
				data.putExtra("data", "success");
			else if(primaryLocalityId != locality.localityId)
				data.putExtra("data", "refresh");
			else
				data.putExtra("data", "failed");
			data.putExtra("mealTypeId", mealTypeId);
			data.putExtra("isGiftAMeal", isGiftAMeal);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}

}
