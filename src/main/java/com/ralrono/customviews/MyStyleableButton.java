package com.ralrono.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.ralrono.AppStyleables;
import com.ralrono.RalronoApp;
import com.ralrono.R;

/**
 * Custom button view that overrides the font typeface.
 * The font name is read from the first attribute of the {@code MyStyleableView} styleable;
 * when none is given the Avenir Medium font is used.
 */
public class MyStyleableButton extends AppCompatButton {

    /**
     * The one-argument constructor below never calls applyStyleAttrs, so it leaves the default
     * typeface until loadFont is called.
     */
    private final String             tag       = MyStyleableButton.class.getName();

    public MyStyleableButton(final Context context) {
        super(context);
    }

    public MyStyleableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttrs(context, attrs);
    }

    public MyStyleableButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttrs(context, attrs);
    }

    private void applyStyleAttrs(final Context context, final AttributeSet attrs) {
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AppStyleables.BoxRatingBarStyleables.MyStyleableView);
        try {
            final String fontName = styledAttrs.getString(0);
            loadFont(context, fontName);
        } finally {
            // Recycled in finally so the TypedArray is returned even if loadFont throws.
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
        // Always returns true.
        return true;
    }

}
