/*
 * Holds a plain Java null-or-empty check, used e.g. by DateTimeUtility and DraneTecUtils.
 */
package com.dranetec.lib.internal.common.util;

/**
 * Text checks that do not need an Android context.
 */
public class HTTextUtils {

    /**
     * True for null and for the empty string; a string of spaces is not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
