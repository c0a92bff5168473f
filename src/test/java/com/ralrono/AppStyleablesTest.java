package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * BoxRatingBar and the MyStyleable views read their attributes by position; the positions must
 * be the ones the views read, and obtainStyledAttributes needs the ids in ascending order.
 */
public class AppStyleablesTest {

    @Test
    public void boxRatingBarAttributesSitWhereTheViewReadsThem() {
        assertEquals(0, R.styleable.BoxRatingBarStyleable_numStars);
        assertEquals(1, R.styleable.BoxRatingBarStyleable_itemHeight);
        assertEquals(2, R.styleable.BoxRatingBarStyleable_margin);
        assertEquals(3, R.styleable.BoxRatingBarStyleable_marginBottom);
        assertEquals(4, R.styleable.BoxRatingBarStyleable_marginLeft);
        assertEquals(5, R.styleable.BoxRatingBarStyleable_marginRight);
        assertEquals(6, R.styleable.BoxRatingBarStyleable_marginTop);
        assertEquals(7, R.styleable.BoxRatingBarStyleable_itemWidth);
        assertEquals(8, R.styleable.BoxRatingBarStyleable_initialRating);
        assertEquals(9, R.styleable.BoxRatingBarStyleable_maxRating);
        assertEquals(10, R.styleable.BoxRatingBarStyleable_endColor);
        assertEquals(11, R.styleable.BoxRatingBarStyleable_minRating);
        assertEquals(12, R.styleable.BoxRatingBarStyleable_startColor);
        assertEquals(13, R.styleable.BoxRatingBarStyleable_colors);
        assertEquals(14, R.styleable.BoxRatingBarStyleable_emptyColor);
        assertEquals(0, R.styleable.MyStyleableView_fontName);
    }

    @Test
    public void indexArraysAreSorted() {
        int[] attrs = AppStyleables.BoxRatingBarStyleables.BoxRatingBarStyleable;
        assertEquals(15, attrs.length);
        for (int i = 1; i < attrs.length; i++) {
            assertTrue(attrs[i - 1] < attrs[i]);
        }
        assertEquals(1, AppStyleables.BoxRatingBarStyleables.MyStyleableView.length);
    }
}
