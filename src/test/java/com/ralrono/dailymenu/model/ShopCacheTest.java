/*
 * Checks the database cache of shops. Saving a list replaces the shops saved earlier, and reading
 * returns them in saved order. Each shop's image URL is taken from its grid or list URL according
 * to the stored course type setting.
 */
package com.ralrono.dailymenu.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.common.base.ImageSize;
import com.ralrono.database.RalroNoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Application keeps the app's own startup out of this database-only test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopCacheTest {

    private final RalroNoDbHelper db = new RalroNoDbHelper(RuntimeEnvironment.getApplication());

    /**
     * Grid and list URLs differ by prefix, so the image chosen shows which view mode applied.
     */
    private static Shop shop(int id, String name) {
        Shop shop = new Shop();
        shop.id = id;
        shop.name = name;
        shop.gridImageUrl = "grid/" + id + ".png";
        shop.listImageUrl = "list/" + id + ".png";
        return shop;
    }

    @Test
    public void savingReplacesTheShopsAndKeepsTheImageOfTheViewMode() {
        Shop.saveShops(Arrays.asList(shop(7, "Old"), shop(8, "Older")), db);
        Shop.saveShops(Arrays.asList(shop(3, "Curries"), shop(9, "Desserts")), db);

        List<Shop> shops = Shop.getShops(db);
        assertEquals(2, shops.size());
        assertEquals("Curries", shops.get(0).name);
        assertEquals("grid/3.png", shops.get(0).imageUrl);   // grid is the default view mode
        assertEquals(1, Shop.indexOfShop(9, db));
        // Shop 7 from the first save is gone, so its index is -1.
        assertEquals(-1, Shop.indexOfShop(7, db));

        CourseTypeSetting list = new CourseTypeSetting();
        list.viewMode = "list";
        list.imageRatio = new ImageSize();
        CourseTypeSetting.saveCourseTypeSetting(list, db);
        // The view mode is read when saving: once list is stored, a new save picks the list image.
        Shop.saveShops(new ArrayList<>(Arrays.asList(shop(3, "Curries"))), db);
        assertEquals("list/3.png", Shop.getShops(db).get(0).imageUrl);
    }
}
