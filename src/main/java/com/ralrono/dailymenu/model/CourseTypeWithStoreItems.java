/*
 * A Shop that also carries a list of store items, which starts empty.
 */
package com.ralrono.dailymenu.model;

import java.util.ArrayList;

public class CourseTypeWithStoreItems extends Shop {
    public ArrayList<StoreItem> storeItems = new ArrayList<>();

}
