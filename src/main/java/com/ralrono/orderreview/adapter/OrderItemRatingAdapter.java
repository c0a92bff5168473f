/*
 * Lists the order's dishes in a RecyclerView, one row per OrderItem, each with an image, a name
 * and a BoxRatingBar. Binding copies each item's rating onto its bar. Each holder listens to its
 * bar and writes the new value straight back into the matching OrderItem, so the list passed in
 * ends up holding the user's per-dish ratings.
 */
package com.ralrono.orderreview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.customviews.BoxRatingBar;
import com.ralrono.orderreview.model.OrderItem;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderItemRatingAdapter extends RecyclerView.Adapter<OrderItemRatingAdapter.OrderItemRatingViewHolder> {

    private Context context;
    private final String tag = OrderItemRatingAdapter.class.getSimpleName();
    private ArrayList<OrderItem> items = new ArrayList<>();
    /**
     * Filled through the inject call in the constructor, before any row is bound.
     */
    Picasso picasso;

    public OrderItemRatingAdapter(ArrayList<OrderItem> items, Context context) {
        this.items = items;
        this.context = context;
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public OrderItemRatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderItemRatingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_order_item_rating, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderItemRatingViewHolder holder, int position) {
        OrderItem item = items.get(position);
        if (AppUtils2.isValidText(item.dishImage)) {
            picasso.load(item.dishImage).error(R.drawable.dish_def).into(holder.dishImage);
        } else {
            // Rows are recycled, so a pending load for an earlier item is cancelled and its image
            // cleared to stop it from showing on this row.
            picasso.cancelRequest(holder.dishImage);
            holder.dishImage.setImageDrawable(null);
        }
        if (AppUtils2.isValidText(item.dishName)) {
            holder.dishName.setText(item.dishName);
        }
        // Set on every bind so a recycled bar shows this item's rating and not the previous one's.
        holder.ratingBar.setRating(item.rating);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class OrderItemRatingViewHolder extends RecyclerView.ViewHolder implements BoxRatingBar.OnRatingSetListener {

        ImageView dishImage;
        TextView dishName;
        BoxRatingBar ratingBar;

        public OrderItemRatingViewHolder(View itemView) {
            super(itemView);
            dishImage = (ImageView) itemView.findViewById(R.id.iv_dish);
            dishName = (TextView) itemView.findViewById(R.id.tv_dish_name);
            ratingBar = (BoxRatingBar) itemView.findViewById(R.id.brb_dish);
            // Registered once per holder, and the holder finds its item by position at the moment
            // the rating changes.
            ratingBar.setOnRatingSetListener(this);
        }

        @Override
        public void onRatingChanged(float rating) {
            // The position can be -1 (NO_POSITION) while the list is changing, so the range check
            // drops ratings that cannot be matched to an item.
            int position = getAdapterPosition();
            if (position >= 0 && position < items.size()) {
                items.get(position).rating = rating;
            }
        }
    }
}
