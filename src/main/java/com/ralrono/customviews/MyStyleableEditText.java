/*
 * EditText that applies a typeface named by the first attribute of the MyStyleableView styleable,
 * or the R.string.font_avenir_medium name when that attribute is absent, and looks it up through
 * RalronoApp.getInstance().getTypeface. Only the constructors taking an AttributeSet apply it;
 * loadFont can also be called later to switch fonts.
 */
package com.ralrono.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.ralrono.AppStyleables;
import com.ralrono.RalronoApp;
import com.ralrono.R;

public class MyStyleableEditText extends AppCompatEditText {

    private final String             tag       = MyStyleableEditText.class.getSimpleName();

    public MyStyleableEditText(final Context context) {
        super(context);
    }

    public MyStyleableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttrs(context, attrs);
    }

    public MyStyleableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttrs(context, attrs);
    }

    private void applyStyleAttrs(final Context context, final AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is released even when the font lookup
        // throws.
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AppStyleables.BoxRatingBarStyleables.MyStyleableView);
        try {
            final String fontName = styledAttrs.getString(0);
            loadFont(context, fontName);
        } finally {
            styledAttrs.recycle();
        }
    }

    public boolean loadFont(final Context context, String fontName) {
        // Use default font if fontName is null
        if (fontName == null) {
            fontName = context.getString(R.string.font_avenir_medium);
        }
        final Typeface typeface = RalronoApp.getInstance().getTypeface(fontName);
        setTypeface(typeface);
        // Always returns true once the typeface is set; any failure shows as an exception instead.
        return true;
    }

}
