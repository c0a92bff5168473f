/*
 * Re-exports two generated R.styleable index arrays under one nested class, so the custom views
 * reach them through a single name.
 */
package com.ralrono;

/**
 * Index arrays of the app's custom view attributes (res/values/core.xml), read by BoxRatingBar and
 * the MyStyleable views with obtainStyledAttributes. The attributes are declared in the order of
 * the indices those views read.
 */
public final class AppStyleables {

    /**
     * Holds references to the generated arrays, not copies. The numbers in the field comments are
     * positions in the TypedArray that obtainStyledAttributes returns.
     */
    public static final class BoxRatingBarStyleables {
        /** 0 fontName: asset path of the view's font. */
        public static final int[] MyStyleableView = R.styleable.MyStyleableView;
        /**
         * 0 numStars, 1 itemHeight, 2 margin, 3 marginBottom, 4 marginLeft, 5 marginRight,
         * 6 marginTop, 7 itemWidth, 8 initialRating, 9 maxRating, 10 endColor, 11 minRating,
         * 12 startColor, 13 colors, 14 emptyColor.
         */
        public static final int[] BoxRatingBarStyleable = R.styleable.BoxRatingBarStyleable;
    }
}
