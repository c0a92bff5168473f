/*
 * Builds and drives the order-details screen: a pager of dishes with a dot indicator, the delivery
 * date and time, an overall rating bar and an optional skip link. The constructor inflates the
 * layout, and bindViews wires the pager, rating bar and skip link back to this object, so the
 * public methods can be called right after construction. User actions leave through
 * OrderDetailsCallbacks: skip calls onBack and rating changes call onRatingChanged. setRating2
 * lets a caller set the bar without that echo.
 */
package com.ralrono.orderreview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.customviews.BoxRatingBar;
import com.ralrono.orderreview.adapter.DishReviewPagerAdapter;
import com.ralrono.orderreview.model.OrderItem;
import com.ralrono.orderreview.view.contract.OrderDetailsContract;
import com.ralrono.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderDetailsView implements ViewPager.OnPageChangeListener, View.OnClickListener, BoxRatingBar.OnRatingSetListener, OrderDetailsContract {

    private final String tag = OrderDetailsView.class.getSimpleName();

    private View rootView = null;

    private RadioGroup pageIndicator;
    private BoxRatingBar ratingBar;
    private ViewPager pager;

    private Context context;

    /**
     * May be null; each callback is guarded, so events are then dropped.
     */
    private OrderDetailsCallbacks listener = null;


    public OrderDetailsView(Context context, LayoutInflater inflater, ViewGroup container, OrderDetailsCallbacks listener, boolean skip)
    {
        this.context = context;
        this.rootView = inflater.inflate(R.layout.fragment_order_review_order_details, container, false);
        this.listener = listener;
        bindViews(skip);

    }


    private void bindViews(boolean skip)
    {
        View v_skip = rootView.findViewById(R.id.tv_skip);
        // A true skip flag hides the link and leaves it without a click listener, so onClick never
        // fires for it.
        if(skip)
        {
            v_skip.setVisibility(View.GONE);
        }else {
            v_skip.setOnClickListener(this);
            v_skip.setVisibility(View.VISIBLE);
        }

        pageIndicator = (RadioGroup) rootView.findViewById(R.id.rg_page_indicator);
        pager = (ViewPager) rootView.findViewById(R.id.pager_order_items);
        // Page changes move the checked dot through onPageSelected.
        pager.addOnPageChangeListener(this);

        ratingBar = (BoxRatingBar) rootView.findViewById(R.id.boxBar);
        ratingBar.setOnRatingSetListener(this);
    }



    /****************************************** Exposed Methods *************************************/

    /**
     * {@link OrderDetailsContract#getView()}
     * */
    @Override
    public View getView() {
        return rootView;
    }

    /**
     * {@link OrderDetailsContract#showDeliveryTime(String)}
     * */
    @Override
    public void showDeliveryTime(String deliveryTime) {
        try {
            // Expects date, time, milliseconds and a zone separated by a literal T. English locale
            // keeps parsing independent of the device language. Any parse failure jumps to the
            // catch.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH);
            Date date = format.parse(deliveryTime);

            // The calendar uses the device's default time zone, so the shown hour and date are
            // local.
            Calendar c = Calendar.getInstance(Locale.ENGLISH);
            c.setTime(date);

            String t = String.valueOf(DateFormat.format("h", c));

            String minutes = String.valueOf(DateFormat.format("mm", c));
            int min = Integer.parseInt(minutes);

            // Drops zero minutes: 14:00 becomes 2 PM, while 14:05 becomes 2:05 PM.
            if(min > 0) {
                t += ":" + minutes;
            }

            t = t + DateFormat.format(" a", c);

            ((TextView) rootView.findViewById(R.id.tv_date)).setText(DateFormat.format("EEE',' MMM d", c));
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(context.getString(R.string.delivery_time_formatted, t));

        } catch (Exception e) {
            // Errors are only logged, and the date and time views keep whatever they showed
            // before.
            logError(e);
        }
    }


    /**
     * {@link OrderDetailsContract#showOrderItems(ArrayList)}
     * */
    @Override
    public void showOrderItems(ArrayList<OrderItem> orderItems) {
        int count = orderItems.size();

        // A single dish gets no indicator, and the group keeps the visibility set in the layout.
        if(count > 1) {
            // Dots are created only while the group is empty, so a later call reuses the existing
            // dots whatever the new count.
            if (pageIndicator.getChildCount() < 1) {
                LayoutInflater inflater = LayoutInflater.from(context);

                for (int i = 0; i < count; i++) {
                    RadioButton r = (RadioButton) inflater.inflate(R.layout.radio_btn, pageIndicator, false);
                    // Dots are display-only: paging checks them through onPageSelected, not taps.
                    r.setButtonDrawable(R.drawable.radio_btn_selector_orange);
                    r.setFocusable(false);
                    r.setClickable(false);
                    r.setFocusableInTouchMode(false);
                    pageIndicator.addView(r);
                }
            }

            ((RadioButton) pageIndicator.getChildAt(0)).setChecked(true);
            pageIndicator.setVisibility(View.VISIBLE);
        }

        // A new adapter on each call replaces whatever the pager showed.
        DishReviewPagerAdapter adapter = new DishReviewPagerAdapter(context, orderItems);
        pager.setAdapter(adapter);
    }


    /**
     * Sets Rating without notifying the rating listener
     *
     * @param rating
     * */
    @Override
    public void setRating2(float rating) {
        // Detaching the listener keeps this programmatic value from reaching onRatingChanged and
        // the callbacks. It is reattached right after.
        ratingBar.setOnRatingSetListener(null);
        ratingBar.setRating(rating);
        ratingBar.setOnRatingSetListener(this);
    }


    /**
     * {@link View.OnClickListener#onClick(View)}
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Only the skip link is registered with this listener, and only when skip was false.
            case R.id.tv_skip:
                if(listener != null)
                    listener.onBack();
                break;
        }
    }


    /**
     * {@link ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)}
     * */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * {@link ViewPager.OnPageChangeListener#onPageSelected(int)}
     * */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton)pageIndicator.getChildAt(position)).setChecked(true);
    }


    /**
     * {@link ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)}
     * */
    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void logError(Exception e)
    {
        Logger.error(tag, String.valueOf(e), e);
    }


    /**
     * {@link BoxRatingBar.OnRatingSetListener#onRatingChanged(float)}
     * */
    @Override
    public void onRatingChanged(float rating) {
        // Forwards user ratings only while a listener is set. Values from setRating2 never arrive
        // here.
        if(listener != null)
            listener.onRatingChanged(rating);
    }

}
