/*
 * Lists gift-meal messages in a ListView. The first item is shown as a title header, and every
 * later item is a row with a title, description, image and divider. The row count is captured once
 * in the constructor from the list passed in. getView reuses views by keeping a GiftRowHolder in
 * each view's tag. The two view types keep header and body layouts from being recycled into one
 * another. The constructor's inject(this) sets picasso, which bind uses for images.
 */
package com.ralrono.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.giftmeal.model.GiftMealMessage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GiftMealAdapter extends ArrayAdapter<GiftMealMessage> {
    Picasso picasso;
    public int count;
    public Context context;
    private final List<GiftMealMessage> items;

    public GiftMealAdapter(Context context, int selectView, List<GiftMealMessage> items) {
        super(context, selectView);
        this.context = context;
        this.items = items;
        // Both a null and an empty list give a count of zero, so no rows are requested from
        // getView.
        this.count = (items != null && items.size() > 0) ? items.size() : 0;
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) and all other positions are body rows (type 1), which
        // is why getViewTypeCount returns 2.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        GiftRowHolder rowHolder;

        // A recycled convertView always matches itemViewType, because the list reuses views only
        // within a type, so its tag holds the right kind of holder.
        if (convertView == null) {
            rowHolder = new GiftRowHolder();
            if (itemViewType == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_view_title_gift_a_meal, null);
                rowHolder.headerView = (TextView) convertView.findViewById(R.id.gm_main_body_title_tv);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_view_gift_meal, null);
                rowHolder = new GiftRowHolder();
                rowHolder.titleView = (TextView) convertView.findViewById(R.id.gm_body_title_tv);
                rowHolder.descriptionView = (TextView) convertView.findViewById(R.id.gm_body_description_tv);
                rowHolder.imageView = (ImageView) convertView.findViewById(R.id.gm_body_imageUrl_iv);
                rowHolder.dividerView = (View) convertView.findViewById(R.id.dummyLine);
            }
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (GiftRowHolder) convertView.getTag();
        }
        // bind is given the captured count so it can recognise the last body row.
        rowHolder.bind(items.get(position), position, context, itemViewType, count);
        return convertView;
    }

    private class GiftRowHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;
        private TextView headerView;
        private View dividerView;

        /**
         * A header holder has only headerView set, and its other fields stay null, so type 0 must
         * touch nothing else.
         */
        private void bind(GiftMealMessage gift, int position, Context context, int viewType, int count) {
            if (viewType == 1) {
                titleView.setText(gift.title);
                descriptionView.setText(gift.description);
                String imagePath = gift.image;
                // An empty or null image path skips the Picasso request.
                if (!TextUtils.isEmpty(imagePath))
                    picasso.load(imagePath).into((this.imageView));
                // no divider below the last row
                if (position > 0 && position == (count - 1)) {
                    // With count 4, rows 1 and 2 show the divider and row 3 hides it. Visibility
                    // is set in both branches because recycled rows keep their earlier state.
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                headerView.setText(gift.title);
            }
        }
    }


}
