// Stand-in for Google Play services' data buffers: a list of results that is released after use.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {

    private final List<T> items;

    public DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** Releases the buffer; its items are gone afterwards. */
    public void b() {
        items.clear();
    }
}
