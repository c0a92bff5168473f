/*
 * TextView that sets its typeface from a font name, obtained either from its XML attributes, from
 * a string resource id, or from the R.string.font_avenir_medium default. Both loaders resolve the
 * name through RalronoApp.getInstance().getTypeface and apply it with setTypeface.
 */
package com.ralrono.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralrono.AppStyleables;
import com.ralrono.RalronoApp;
import com.ralrono.R;

/**
 * Custom textview that overrides the font typeface.
 * The font name is read from the first attribute of the {@code MyStyleableView} styleable;
 * when none is given the Avenir Medium font is used. Styling is skipped in edit mode.
 */
public class MyStyleableTextView extends AppCompatTextView {

    public MyStyleableTextView(final Context context) {
        // No attributes here, so no font is applied until loadFont or loadFontRes is called.
        super(context);
    }

    public MyStyleableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyStyleAttrs(context, attrs);
        }
    }

    public MyStyleableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyStyleAttrs(context, attrs);
        }
    }

    private void applyStyleAttrs(final Context context, final AttributeSet attrs) {
        // Only index 0 of the styleable is read; the TypedArray is recycled in finally even if the
        // lookup fails.
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AppStyleables.BoxRatingBarStyleables.MyStyleableView);
        try {
            final String fontName = styledAttrs.getString(0);
            loadFont(context, fontName);
        } finally {
            styledAttrs.recycle();
        }
    }

    public boolean loadFont(final Context context, String fontName) {
        if (fontName == null) {
            fontName = context.getString(R.string.font_avenir_medium);
        }
        final Typeface typeface = RalronoApp.getInstance().getTypeface(fontName);
        setTypeface(typeface);
        return true;
    }

    /**
     * Lets code pick a font by string resource id; a zero or negative id is treated as none given
     * and falls back to the default name, e.g. passing 0 loads the same font as loadFont with
     * null.
     */
    public boolean loadFontRes(final Context context, @StringRes final int fontNameRes) {
        String fontName = null;
        if (fontNameRes <= 0) {
            fontName = context.getString(R.string.font_avenir_medium);
        } else {
            fontName = context.getString(fontNameRes);
        }
        final Typeface typeface = RalronoApp.getInstance().getTypeface(fontName);
        setTypeface(typeface);
        return true;
    }
}
