/*
 * A FlexboxLayout that shows numStars coloured boxes; tapping box i colours boxes 0 through i by
 * position and paints the rest in emptyColor. readAttributes loads the count, range, margins,
 * sizes and colours from XML, falls back to fixed defaults if reading throws, and then inflates
 * the inner layout. onFinishInflate builds one box view per star inside flex_box. Ratings and box
 * indices are converted both ways through step, and selectIndex is the one path that repaints the
 * boxes, stores the rating and notifies the listener.
 */
package com.ralrono.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.ralrono.AppStyleables;
import com.ralrono.R;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

public class BoxRatingBar extends FlexboxLayout {

    /**
     * Called with the new rating after every selection, and once after the boxes are built if the
     * initial rating is non-zero and a listener is already set.
     */
    public interface OnRatingSetListener { void onRatingChanged(float rating); }

    // final
    private final float defaultMinRating = 1;
    private final float defaultMaxRating = 5;

    private final String tag = BoxRatingBar.class.getSimpleName();

    // properties
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * The inner container from layout_box_rating_bar; its children are the boxes in index order.
     */
    private FlexboxLayout flexBox;

    private int numStars, emptyColor, startColor, endColor;
    private float initialRating, minRating, maxRating;
    private float rating =0;
    private float step = 1;

    private int marginLeft, marginRight, marginTop, marginBottom, margin;
    private int itemWidth, itemHeight;

    /**
     * -1 means no box is selected and every box shows emptyColor.
     */
    private int selectedIndex = -1;

    private OnRatingSetListener ratingListener = null;

    /**
     * Reads no attributes, so numStars stays 0 and onFinishInflate builds no boxes.
     */
    public BoxRatingBar(Context context) {
        super(context);
    }

    public BoxRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BoxRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by their position in the styleable array; numStars defaults to 9 and
        // the initial rating to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.BoxRatingBarStyleables.BoxRatingBarStyleable);
        try {
            numStars = typedArray.getInt(0, 9);
            initialRating = typedArray.getFloat(8, 0f);
            rating = initialRating;

            minRating = typedArray.getFloat(11, defaultMinRating);
            maxRating = typedArray.getFloat(9, defaultMaxRating);
            // computeStep runs only after numStars, minRating and maxRating are all read, since it
            // depends on all three.
            computeStep();
            selectedIndex = indexForRating(rating);

            emptyColor = typedArray.getColor(14, ContextCompat.getColor(context, R.color.grey_light_shade));

            Resources resources = context.getResources();

            margin = typedArray.getDimensionPixelSize(2, 0);

            // A zero or absent uniform margin means each side is read on its own, each defaulting
            // to padding_2dp; a non-zero margin is applied to all four sides.
            if (margin == 0) {
                margin = resources.getDimensionPixelSize(R.dimen.padding_2dp);

                marginLeft = typedArray.getDimensionPixelSize(4, resources.getDimensionPixelSize(R.dimen.padding_2dp));
                marginRight = typedArray.getDimensionPixelSize(5, resources.getDimensionPixelSize(R.dimen.padding_2dp));
                marginTop = typedArray.getDimensionPixelSize(6, resources.getDimensionPixelSize(R.dimen.padding_2dp));
                marginBottom = typedArray.getDimensionPixelSize(3, resources.getDimensionPixelSize(R.dimen.padding_2dp));
            } else {
                margin = typedArray.getDimensionPixelSize(2, resources.getDimensionPixelSize(R.dimen.padding_2dp));
                marginLeft = margin;
                marginRight = margin;
                marginTop = margin;
                marginBottom = margin;
            }

            itemWidth = typedArray.getDimensionPixelSize(7, resources.getDimensionPixelSize(R.dimen.padding_24dp));
            itemHeight = typedArray.getDimensionPixelSize(1, resources.getDimensionPixelSize(R.dimen.padding_34dp));

            // A colour-array resource is used as the box colours only when it has exactly numStars
            // entries; any other length falls back to a gradient between the start and end
            // colours.
            int startColorsRes = typedArray.getResourceId(13, 0);

            if (startColorsRes == 0) {
                startColor = typedArray.getColor(12, ContextCompat.getColor(context, R.color.red));
                endColor = typedArray.getColor(10, ContextCompat.getColor(context, R.color.green));
                computeColors();
            } else {
                int[] colorArray = resources.getIntArray(startColorsRes);

                if (numStars == colorArray.length) {
                    colors = new ArrayList<>();
                    for (int a : colorArray) {
                        colors.add(a);
                    }

                    startColor = colorArray[0];
                    endColor = colorArray[colorArray.length - 1];
                } else {
                    startColor = typedArray.getColor(12, ContextCompat.getColor(context, R.color.red));
                    endColor = typedArray.getColor(10, ContextCompat.getColor(context, R.color.green));
                    computeColors();
                }
            }

        } catch (Exception e) {
            // set default values
            setDefaultAttributeValues(context);
        } finally {
            // Recycling in finally releases the TypedArray on the exception path as well.
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent adds flex_box as a child, so it exists by the time
        // onFinishInflate looks it up.
        inflater.inflate(R.layout.layout_box_rating_bar, this);
    }

    /**
     * Step is the rating gap between neighbouring boxes: min 1, max 5 and 9 stars give 4 / 8 =
     * 0.5; with one star or none, step is 1.
     */
    private void computeStep() {
        if (numStars > 1)
            step = (maxRating - minRating) / (numStars - 1);
        else
            step = 1;
    }

    /**
     * Mirrors the attribute defaults, then rebuilds colors as a red-to-green gradient.
     */
    private void setDefaultAttributeValues(Context context) {
        numStars = 9;
        initialRating = 0;
        rating = 0;
        minRating = 1;
        maxRating = 5;

        computeStep();

        selectedIndex = indexForRating(rating);

        emptyColor = ContextCompat.getColor(context, R.color.grey_light_shade);
        startColor = ContextCompat.getColor(context, R.color.red);
        endColor = ContextCompat.getColor(context, R.color.green);
        colors = new ArrayList<>();

        Resources resources = context.getResources();
        margin = resources.getDimensionPixelSize(R.dimen.padding_2dp);
        marginLeft = resources.getDimensionPixelSize(R.dimen.padding_2dp);
        marginRight = resources.getDimensionPixelSize(R.dimen.padding_2dp);
        marginTop = resources.getDimensionPixelSize(R.dimen.padding_2dp);
        marginBottom = resources.getDimensionPixelSize(R.dimen.padding_2dp);

        itemWidth = resources.getDimensionPixelSize(R.dimen.padding_24dp);
        itemHeight = resources.getDimensionPixelSize(R.dimen.padding_34dp);

        computeColors();
    }

    /**
     * Builds colors by stepping each ARGB channel linearly from startColor, so entry i is start +
     * i * channel step.
     */
    private void computeColors() {

        if (numStars > 0) {
            int a1 = Color.alpha(startColor);
            int a2 = Color.alpha(endColor);
            int r1 = Color.red(startColor);
            int r2 = Color.red(endColor);
            int g1 = Color.green(startColor);
            int g2 = Color.green(endColor);
            int b1 = Color.blue(startColor);
            int b2 = Color.blue(endColor);

            // Integer division truncates each step: red falling from 255 to 0 over 5 stars gives
            // -51, so the boxes run 255, 204, 153, 102, 51.
            int sa = computeColorStep(a1, a2);
            int sr = computeColorStep(r1, r2);
            int sg = computeColorStep(g1, g2);
            int sb = computeColorStep(b1, b2);

            colors = new ArrayList<>();
            colors.add(startColor);

            for (int i = 1; i < numStars; i++) {
                int a = a1 + i * sa;
                int r = r1 + i * sr;
                int g = g1 + i * sg;
                int b = b1 + i * sb;

                colors.add(Color.argb(a, r, g, b));
            }

            colors.add(endColor);
        }
    }

    private int computeColorStep(int c1, int c2) {

        // A channel that does not change between the two colours, or a zero star count, gets a
        // step of 0.
        return numStars > 0 && c1 != c2 ? ((c2 - c1) / numStars) : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flexBox = findViewById(R.id.flex_box);
        // The boxes are built only while flex_box is empty, so a repeated call does not add
        // duplicates.
        if (flexBox.getChildCount() < 1) {
            Context context = getContext();

            // One LayoutParams object, carrying the item size and the four margins, is shared by
            // every box.
            FlexboxLayout.LayoutParams itemLp = new LayoutParams(itemWidth, itemHeight);
            itemLp.setMargins(marginLeft, marginTop, marginRight, marginBottom);

            // The selection comes from the current rating; -1 paints every box empty.
            int selected = indexForRating(rating);

            for (int i = 0; i < numStars; i++) {

                View view = new View(context);
                view.setLayoutParams(itemLp);

                if (selected < 0) {
                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_bg_grey);
                    shape.setColor(emptyColor);
                    view.setBackground(shape);
                } else if (i <= selected) {
                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_bg_grey);
                    shape.setColor(colors.get(i));
                    view.setBackground(shape);
                } else {
                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_bg_grey);
                    shape.setColor(emptyColor);
                    view.setBackground(shape);
                }

                // The tag holds the box index, which itemClickListener reads back.
                view.setTag(i);
                view.setOnClickListener(itemClickListener);

                flexBox.addView(view);
            }

            if (rating != 0 && ratingListener != null)
                ratingListener.onRatingChanged(rating);
        }
    }

    private int indexForRating(float rating) {

        int result = -1;
        // Any rating of 0 or less gives -1; otherwise the cast truncates toward zero, so with min
        // 1 and step 0.5, rating 3 gives 4 and rating 3.2 gives (2.2 / 0.5) = 4.4, which becomes
        // 4.
        if (!(rating <= 0)) {
            try {
                result = (int) ((rating - minRating) / step);
            } catch (Exception e) {
                Logger.error(tag, String.valueOf(e), e);
            }
        }
        return result;
    }

    private float ratingForIndex(int index) {
        // This is the inverse of indexForRating: index 4 with min 1 and step 0.5 gives 1 + 0.5 * 4
        // = 3.0, and any negative index gives 0.
        return index < 0 ? 0f : minRating + step * index;
    }

    View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // The tag goes through its string form to an int; a missing or non-numeric tag
                // throws, is logged, and leaves the selection unchanged.
                int index = Integer.valueOf(String.valueOf(v.getTag()));

                selectIndex(index);
            } catch (Exception e) {
                Logger.error(tag, String.valueOf(e), e);
            }
        }
    };

    private void selectIndex(int index) {
        // The stored rating is the box's exact value rather than the value asked for.
        selectedIndex = index;
        rating = ratingForIndex(index);

        try {
            for (int i = 0; i < numStars; i++) {

                // If flexBox holds fewer children than numStars, or was never found, the resulting
                // exception is logged and the boxes already repainted keep their new colours.
                View view = flexBox.getChildAt(i);

                if (index < 0) {
                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_bg_grey);
                    shape.setColor(emptyColor);
                    view.setBackground(shape);
                } else if (i <= index) {
                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_bg_grey);
                    shape.setColor(colors.get(i));
                    view.setBackground(shape);
                } else {
                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners_bg_grey);
                    shape.setColor(emptyColor);
                    view.setBackground(shape);
                }
            }
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
        }

        // The listener is notified after every call, even when the index has not changed.
        if (ratingListener != null)
            ratingListener.onRatingChanged(rating);
    }

    public void setOnRatingSetListener(OnRatingSetListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    public void setRating(float rating) {
        // The rating snaps to a box value: with min 1 and step 0.5, setRating(3.2) selects index
        // 4, so getRating returns 3.0, and setRating(0) clears every box.
        selectIndex(indexForRating(rating));
    }

    public float getRating() {
        return rating;
    }

    public float getMaxRating() {
        // Comes from the attributes and defaults to 5.
        return maxRating;
    }
}
