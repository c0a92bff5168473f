/*
 * Generic helper that cuts a list into consecutive batches.
 */
package com.dranetec.lib.internal.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtility {

    /**
     * Splits a list into consecutive sublists of at most size elements, in order; e.g. 25 items
     * with size 10 give lists of 10, 10 and 5. The sublists are copies.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        // size must be at least 1; an empty list gives an empty result, and the last batch holds
        // the remainder.
        for (int start = 0; start < list.size(); start += size) {
            parts.add(new ArrayList<T>(list.subList(start, Math.min(list.size(), start + size))));
        }
        return parts;
    }
}
