/*
 * Maps the app-settings JSON read by Gson and persists it to a local SQLite table, where each
 * scalar setting is one row keyed by a fixed integer id. saveSettings wipes that table, writes the
 * rows and closes the database. It then hands the lists and nested objects to the save methods of
 * StaticImage, CourseTypeSetting, MenuItem2 and RatingType. The static getters each read one row
 * through querySetting and map a rejected value to a default. Because of this, the ids used in the
 * getters must match those written in saveSettings.
 */
package com.ralrono.splashscreen.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.common.base.StaticImage;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.drawer.model.MenuItem2;
import com.ralrono.location.model.Locality;
import com.ralrono.order.model.RatingType;
import com.ralrono.utils.AppUtils2;

import java.util.List;

public class AppSettings {

    @Expose
    @SerializedName("contact_phone")
    public String contactPhone;

    @Expose
    @SerializedName("contact_email")
    public String contactEmail;

    @Expose
    @SerializedName("disclaimer_text")
    public String disclaimerText;

    @Expose
    @SerializedName("wallet_payment_method_id")
    public String walletPaymentMethodId;

    @Expose
    @SerializedName("cod_payment_method_id")
    public String codPaymentMethodId;

    @Expose
    @SerializedName("blog_link")
    public String blogLink;

    @Expose
    @SerializedName("cutlery_feature")
    public boolean cutleryFeature;

    @Expose
    @SerializedName("order_review_settings")
    public String orderReviewSettings;

    @Expose
    @SerializedName("app_share_text")
    public String appShareText;

    @Expose
    @SerializedName("hola_money_enabled")
    public boolean holaMoneyEnabled;

    @Expose
    @SerializedName("brownie_points_limit")
    public long browniePointsLimit;

    @Expose
    @SerializedName("android_minimum_version_support")
    public int minimumVersionSupport;

    @Expose
    @SerializedName("google_location_service")
    public boolean googleLocationService;

    @Expose
    @SerializedName("payment_failure_cod_dailog_feature")
    public boolean paymentFailureCodDialogFeature;

    @Expose
    @SerializedName("app_terms_and_condition_url")
    public String appTermsAndConditionUrl;

    @Expose
    @SerializedName("cutlery_default_check_feature")
    public boolean cutleryDefaultCheckFeature;

    @Expose
    @SerializedName("truecaller_feature")
    public boolean truecallerFeature;

    /**
     * Lists and nested objects are not rows of app_settings; saveSettings passes them to their own
     * types' save methods.
     */
    @Expose
    @SerializedName("static_images")
    public List<StaticImage> staticImages;

    @Expose
    @SerializedName("rating_types")
    public List<RatingType> ratingTypes;

    @Expose
    @SerializedName("left_drawers")
    public List<MenuItem2> leftDrawers;

    @Expose
    @SerializedName("right_drawers")
    public List<MenuItem2> rightDrawers;

    @Expose
    @SerializedName("locality_by_pin_code")
    public Locality localityByPinCode;

    @Expose
    @SerializedName("course_type_setting")
    public CourseTypeSetting courseTypeSetting;

    // Each setting is stored as its own row, keyed by a fixed id
    public static void saveSettings(AppSettings settings, RalroNoDbHelper dbHelper) {
        // Opens the writable database, and the delete with no where clause empties app_settings
        // first. A null settings object therefore leaves the table empty, and rows from earlier
        // saves never survive.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("app_settings", null, null);
        ContentValues values;

        if (settings != null) {
            // One ContentValues object is reused: each pair of puts replaces both keys, so every
            // insert writes exactly the current id and value.
            values = new ContentValues();

            values.put("_id", 1);
            values.put("value", settings.contactPhone);
            db.insert("app_settings", null, values);

            values.put("_id", 2);
            values.put("value", settings.contactEmail);
            db.insert("app_settings", null, values);

            values.put("_id", 3);
            values.put("value", settings.disclaimerText);
            db.insert("app_settings", null, values);

            values.put("_id", 4);
            values.put("value", settings.walletPaymentMethodId);
            db.insert("app_settings", null, values);

            values.put("_id", 5);
            values.put("value", settings.codPaymentMethodId);
            db.insert("app_settings", null, values);

            values.put("_id", 6);
            values.put("value", settings.blogLink);
            db.insert("app_settings", null, values);

            values.put("_id", 7);
            // Booleans go in as Boolean objects, which isFlagSet later compares against the text
            // "1".
            values.put("value", settings.cutleryFeature);
            db.insert("app_settings", null, values);

            values.put("_id", 8);
            values.put("value", settings.orderReviewSettings);
            db.insert("app_settings", null, values);

            values.put("_id", 9);
            values.put("value", settings.appShareText);
            db.insert("app_settings", null, values);

            values.put("_id", 10);
            values.put("value", settings.holaMoneyEnabled);
            db.insert("app_settings", null, values);

            values.put("_id", 11);
            // The long limit is stored as an integer value but read back through Integer.parseInt
            // in getIntSetting.
            values.put("value", settings.browniePointsLimit);
            db.insert("app_settings", null, values);

            values.put("_id", 12);
            values.put("value", settings.googleLocationService);
            db.insert("app_settings", null, values);

            values.put("_id", 13);
            values.put("value", settings.paymentFailureCodDialogFeature);
            db.insert("app_settings", null, values);

            values.put("_id", 14);
            values.put("value", settings.appTermsAndConditionUrl);
            db.insert("app_settings", null, values);

            values.put("_id", 15);
            values.put("value", settings.cutleryDefaultCheckFeature);
            db.insert("app_settings", null, values);

            values.put("_id", 16);
            values.put("value", settings.truecallerFeature);
            db.insert("app_settings", null, values);
        }
        // The database is closed before the other save methods run, and each of them receives the
        // same dbHelper. When settings is null, each one receives null in place of its data.
        db.close();
        StaticImage.saveStaticImages(settings == null ? null : settings.staticImages, dbHelper);
        CourseTypeSetting.saveCourseTypeSetting(settings == null ? null : settings.courseTypeSetting, dbHelper);
        // The boolean argument separates left drawers (true) from right drawers (false).
        MenuItem2.saveAll(settings == null ? null : settings.leftDrawers, true, dbHelper);
        MenuItem2.saveAll(settings == null ? null : settings.rightDrawers, false, dbHelper);
        RatingType.saveAll(settings == null ? null : settings.ratingTypes, dbHelper);
    }

    /**
     * Returns the stored text, or an empty string whenever AppUtils2.isValidText rejects the
     * queried value, which is null when no row exists. Used for ids 1, 2, 3, 9 and 14.
     */
    private static String getStringSetting(RalroNoDbHelper dbHelper, int id) {
        String value = querySetting(id, dbHelper);
        return AppUtils2.isValidText(value) ? value : "";
    }

    public static String getContactPhone(RalroNoDbHelper dbHelper) {
        return getStringSetting(dbHelper, 1);
    }

    public static String getContactEmail(RalroNoDbHelper dbHelper) {
        return getStringSetting(dbHelper, 2);
    }

    public static String getDisclaimerText(RalroNoDbHelper dbHelper) {
        return getStringSetting(dbHelper, 3);
    }

    /**
     * Parses the stored text as an int, yielding -1 when the value is rejected or unparsable. For
     * example, "7" gives 7 and "abc" gives -1. A brownie limit above 2147483647 makes parseInt
     * throw, so it also gives -1.
     */
    private static int getIntSetting(RalroNoDbHelper dbHelper, int id) {
        String value = querySetting(id, dbHelper);
        int setting = -1;
        if (AppUtils2.isValidText(value)) {
            try {
                setting = Integer.parseInt(value);
            } catch (Exception ignored) {}
        }
        return setting;
    }

    public static int getWalletPaymentMethodId(RalroNoDbHelper dbHelper) {
        return getIntSetting(dbHelper, 4);
    }

    public static int getCodPaymentMethodId(RalroNoDbHelper dbHelper) {
        return getIntSetting(dbHelper, 5);
    }

    public static String getBlogLink(RalroNoDbHelper dbHelper) {
        String value = querySetting(6, dbHelper);
        // Falls back to a fixed blog URL rather than to an empty string.
        return AppUtils2.isValidText(value) ? value : "http://blog.sample.example";
    }

    // Booleans are stored by SQLite as 1/0
    private static boolean isFlagSet(RalroNoDbHelper dbHelper, int id) {
        String value = querySetting(id, dbHelper);
        // Only a stored "1" counts as set; a missing row, "0" or any other text reads as false.
        return AppUtils2.isValidText(value) && value.equalsIgnoreCase("1");
    }

    public static boolean isCutleryFeatureEnabled(RalroNoDbHelper dbHelper) {
        return isFlagSet(dbHelper, 7);
    }

    public static String getOrderReviewSettings(RalroNoDbHelper dbHelper) {
        String value = querySetting(8, dbHelper);
        // Defaults to "skippable" when the stored value is rejected.
        return AppUtils2.isValidText(value) ? value : "skippable";
    }

    public static String getAppShareText(RalroNoDbHelper dbHelper) {
        return getStringSetting(dbHelper, 9);
    }

    public static boolean isHolaMoneyEnabled(RalroNoDbHelper dbHelper) {
        return isFlagSet(dbHelper, 10);
    }

    public static int getBrowniePointsLimit(RalroNoDbHelper dbHelper) {
        return getIntSetting(dbHelper, 11);
    }

    public static boolean isPaymentFailureCodDialogEnabled(RalroNoDbHelper dbHelper) {
        return isFlagSet(dbHelper, 13);
    }

    public static String getTermsAndConditionUrl(RalroNoDbHelper dbHelper) {
        return getStringSetting(dbHelper, 14);
    }

    public static boolean isCutleryDefaultCheckEnabled(RalroNoDbHelper dbHelper) {
        return isFlagSet(dbHelper, 15);
    }

    public static boolean isTruecallerEnabled(RalroNoDbHelper dbHelper) {
        return isFlagSet(dbHelper, 16);
    }

    /**
     * Opens a readable database on each call and selects the value column of the row whose _id
     * equals id. It returns that text, or null when no row matches. The cursor and the database
     * are both closed before returning, so every getter pays one open and one close.
     */
    public static String querySetting(int id, RalroNoDbHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("app_settings", new String[]{"value"},
                "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                value = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
        }
        db.close();
        return value;
    }
}
