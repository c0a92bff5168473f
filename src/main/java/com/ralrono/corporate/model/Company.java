package com.ralrono.corporate.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

/**
 * Model for a single company and its corresponding database helper methods.
 */
public class Company implements Parcelable {

    @Expose
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    @Expose
    public String name;

    public Company() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them (id, then name); change both
     * together or the parcel will be misread.
     */
    protected Company(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    /**
     * Saves a company data to the database.
     * @param company Company details
     * @param dbHelper DB helper object
     */
    public static void saveCompany(Company company, RalroNoDbHelper dbHelper) {
        // Only one company is kept at a time. The new row is inserted first, then every row with a
        // different company_id is removed. Rows with the same id are kept.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // save company details.
        ContentValues values = new ContentValues();
        values.put("company_id", company.id);
        values.put("name", company.name);
        db.insert("company", null, values);
        // clean up the previously saved companies, save only the current company.
        String deleteQuery = "company_id IS NOT ?";
        String[] selectionArgs = new String[]{String.valueOf(company.id)};
        db.delete("company", deleteQuery, selectionArgs);
        // The database is closed after every call, so each helper call opens it fresh.
        db.close();
    }

    /**
     * Deletes all the companies stored in the database.
     * @param dbHelper DB helper object
     */
    public static void deleteAllCompanies(RalroNoDbHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("company", null, null);
        db.close();
    }

    /**
     * Retrieves the saved company information from the database.
     * @param dbHelper DB helper object
     * @return previously saved Company object.
     */
    public static Company loadCompany(RalroNoDbHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"company_id",
                "name"
        };
        // The query has a limit of "1" and no ordering. It relies on saveCompany leaving at most
        // one company id in the table.
        Cursor cursor = db.query("company", projection,
                null, null, null, null, null, String.valueOf(1));
        // Stays null when the table is empty or no cursor comes back, so callers must handle null.
        Company company = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                company = new Company();
                company.id = cursor.getLong(cursor.getColumnIndex("company_id"));
                company.name = cursor.getString(cursor.getColumnIndex("name"));
                // Only the first row is read, even if more rows are present.
                break;
            }
            cursor.close();
        }
        db.close();
        return company;
    }

}
