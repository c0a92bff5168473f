// Stand-in for Google Play services' DataBufferUtils: copies a buffer's items out and releases it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /** Copies the buffer's items into a list and releases the buffer. */
    public static <T> ArrayList<T> a(DataBuffer<T> buffer) {
        ArrayList<T> copy = new ArrayList<>();
        for (int i = 0; i < buffer.getCount(); i++) {
            copy.add(buffer.get(i));
        }
        buffer.b();
        return copy;
    }
}
