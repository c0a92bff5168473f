/*
 * MenuItem2 is one drawer menu entry, filled from JSON through Gson annotations or from the
 * drawer_menu SQLite table, with a one-level tree of sub-menus. saveAll replaces every row of one
 * drawer side with the given items and their direct children, linking children by parent_menu_id
 * and marking top-level rows with 0. loadAll rebuilds that tree for one side, keeping only entries
 * visible for the sign-in state and setting viewType for DrawerMenuAdapter. The remaining helpers
 * look rows up by name across both sides and both levels, and every method opens and closes the
 * database on each call.
 */
package com.ralrono.drawer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.database.RalroNoDbHelper;

import java.util.ArrayList;
import java.util.List;

public class MenuItem2 {
    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("image")
    @Expose
    public String imageUrl;

    @SerializedName("link")
    @Expose
    public String actionLink;

    @SerializedName("position")
    @Expose
    public int position;

    @SerializedName("header_title")
    @Expose
    public String headerTitle;

    @SerializedName("always_enable")
    @Expose
    public boolean alwaysEnable;

    @SerializedName("signin_required")
    @Expose
    public boolean signInRequired;

    @SerializedName("show_after_signin")
    @Expose
    public boolean showAfterSignIn;

    @SerializedName("display_title")
    @Expose
    public String displayTitle;

    @SerializedName("app_sub_menus")
    @Expose
    public List<MenuItem2> subMenus;

    // 1 = header with sub-menus, 2 = header without sub-menus, 3 = sub-menu item
    public int viewType = 1;

    public static void saveAll(List<MenuItem2> menuItems, boolean isLeftDrawer, RalroNoDbHelper dbHelper) {

        // One ContentValues is reused for every insert. All twelve keys are put again for each
        // row, so no value carries over from the previous row.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only rows of the requested side are deleted, so saving the left drawer keeps the right
        // drawer's rows and vice versa.
        db.delete("drawer_menu", "is_left_drawer=?", new String[] {String.valueOf(isLeftDrawer ? 1 : 0)});
        if (menuItems != null) {
            for (MenuItem2 item : menuItems) {
                cv.put("_id", item.id);
                cv.put("name", item.title);
                cv.put("display_title", item.displayTitle);
                cv.put("image_url", item.imageUrl);
                cv.put("action_link", item.actionLink);
                cv.put("position", item.position);
                cv.put("header_title", item.headerTitle);
                cv.put("always_enable", item.alwaysEnable ? 1 : 0);
                cv.put("sign_in_required", item.signInRequired ? 1 : 0);
                cv.put("show_after_sign_in", item.showAfterSignIn ? 1 : 0);
                // Top-level rows get parent_menu_id 0, the value loadAll queries for parents.
                cv.put("parent_menu_id", 0);
                cv.put("is_left_drawer", isLeftDrawer ? 1 : 0);
                db.insert("drawer_menu", null, cv);

                // Only direct children are written; the subMenus of a sub item are not traversed.
                if (item.subMenus != null) {
                    for (MenuItem2 subItem : item.subMenus) {
                        cv.put("_id", subItem.id);
                        cv.put("name", subItem.title);
                        cv.put("display_title", subItem.displayTitle);
                        cv.put("image_url", subItem.imageUrl);
                        cv.put("action_link", subItem.actionLink);
                        cv.put("position", subItem.position);
                        cv.put("header_title", subItem.headerTitle);
                        cv.put("always_enable", subItem.alwaysEnable ? 1 : 0);
                        cv.put("sign_in_required", subItem.signInRequired ? 1 : 0);
                        cv.put("show_after_sign_in", subItem.showAfterSignIn ? 1 : 0);
                        // Children point at their header through its id.
                        cv.put("parent_menu_id", item.id);
                        cv.put("is_left_drawer", isLeftDrawer ? 1 : 0);
                        db.insert("drawer_menu", null, cv);
                    }
                }
            }
        }
        db.close();
    }

    /**
     * Returns an empty list, never null, when nothing matches.
     */
    public static List<MenuItem2> loadAll(boolean isLeftMenu, boolean isSignedIn, RalroNoDbHelper dbHelper) {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = new String[] {
                "_id",
                "name",
                "display_title",
                "image_url",
                "action_link",
                "position",
                "header_title",
                "always_enable",
                "sign_in_required",
                "show_after_sign_in",
                "parent_menu_id",
                "is_left_drawer"
        };
        // Index 0 picks the side. Index 1 starts at 0 to select top-level rows and is later
        // overwritten with each parent's id for the child query.
        String[] selectionArgs = new String[]{isLeftMenu ? "1" : "0", "0"};

        // Parents and children are both sorted by the stored position column.
        Cursor parent = db.query("drawer_menu", columns,
                "is_left_drawer=? AND parent_menu_id=?", selectionArgs, null,null, "position");
        if (parent != null) {
            while (parent.moveToNext()) {
                MenuItem2 menuItem = new MenuItem2();
                menuItem.id = parent.getInt(parent.getColumnIndex("_id"));
                menuItem.title = parent.getString(parent.getColumnIndex("name"));
                menuItem.displayTitle = parent.getString(parent.getColumnIndex("display_title"));
                menuItem.imageUrl = parent.getString(parent.getColumnIndex("image_url"));
                menuItem.actionLink = parent.getString(parent.getColumnIndex("action_link"));
                menuItem.position = parent.getInt(parent.getColumnIndex("position"));
                menuItem.headerTitle = parent.getString(parent.getColumnIndex("header_title"));
                menuItem.alwaysEnable = parent.getInt(parent.getColumnIndex("always_enable")) == 1;
                menuItem.signInRequired = parent.getInt(parent.getColumnIndex("sign_in_required")) == 1;
                menuItem.showAfterSignIn = parent.getInt(parent.getColumnIndex("show_after_sign_in")) == 1;
                // Visibility rule: an entry is shown when alwaysEnable is true, showAfterSignIn is
                // false, or the user is signed in. Example: alwaysEnable false and showAfterSignIn
                // true while signed out gives false || false || false, so the header and all its
                // children are skipped without being queried.
                if (menuItem.alwaysEnable || !menuItem.showAfterSignIn || isSignedIn) {
                    selectionArgs[1] = String.valueOf(menuItem.id);
                    Cursor sub = db.query("drawer_menu", columns,
                            "is_left_drawer=? AND parent_menu_id=?", selectionArgs, null, null, "position");
                    // subMenus is always a non-null list here, so every header starts collapsed in
                    // DrawerMenuAdapter with its children outside the flat list.
                    menuItem.subMenus = new ArrayList<>();
                    if (sub != null) {
                        while (sub.moveToNext()) {
                            MenuItem2 subItem = new MenuItem2();
                            subItem.id = sub.getInt(sub.getColumnIndex("_id"));
                            subItem.title = sub.getString(sub.getColumnIndex("name"));
                            subItem.displayTitle = sub.getString(sub.getColumnIndex("display_title"));
                            subItem.imageUrl = sub.getString(sub.getColumnIndex("image_url"));
                            subItem.actionLink = sub.getString(sub.getColumnIndex("action_link"));
                            subItem.position = sub.getInt(sub.getColumnIndex("position"));
                            subItem.headerTitle = sub.getString(sub.getColumnIndex("header_title"));
                            subItem.alwaysEnable = sub.getInt(sub.getColumnIndex("always_enable")) == 1;
                            subItem.signInRequired = sub.getInt(sub.getColumnIndex("sign_in_required")) == 1;
                            subItem.showAfterSignIn = sub.getInt(sub.getColumnIndex("show_after_sign_in")) == 1;
                            // Set before the visibility check; hidden children are simply not
                            // added.
                            subItem.viewType = 3;
                            if (subItem.alwaysEnable || !subItem.showAfterSignIn || isSignedIn) {
                                menuItem.subMenus.add(subItem);
                            }
                        }
                        sub.close();
                    }
                    // A header whose children were all hidden or absent becomes type 2, so in
                    // DrawerMenuAdapter a tap goes to the click listener instead of expanding.
                    if (menuItem.subMenus.isEmpty()) {
                        menuItem.viewType = 2;
                    } else {
                        menuItem.viewType = 1;
                    }
                    menuItems.add(menuItem);
                }
            }
            parent.close();
        }
        db.close();
        return menuItems;
    }

    /**
     * Matches the name in any row, on either drawer side and at either level.
     */
    public static boolean hasMenu(String name, RalroNoDbHelper dbHelper) {
        boolean present = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("drawer_menu", new String[] {"header_title"}, "name=?",
                new String[] {name}, null, null, null);
        if (cursor != null) {
            present = cursor.getCount() > 0;
            cursor.close();
        }
        db.close();
        return present;
    }

    public static String findHeaderTitle(String name, RalroNoDbHelper dbHelper) {
        // Falls back to the given name when no row matches. With several matches, the first row
        // returned wins, since no order is requested.
        String title = name;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("drawer_menu", new String[] {"header_title"}, "name=?",
                new String[] {name}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex("header_title"));
            }
            cursor.close();
        }
        db.close();
        return title;
    }

    public static boolean isSignInRequired(String name, RalroNoDbHelper dbHelper) {
        // Defaults to true when no row has this name, so unknown entries are treated as needing
        // sign-in.
        boolean signInRequired = true;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("drawer_menu", new String[] {"sign_in_required"}, "name=?",
                new String[] {name}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                signInRequired = cursor.getInt(cursor.getColumnIndex("sign_in_required")) == 1;
            }
            cursor.close();
        }
        db.close();
        return signInRequired;
    }
}
