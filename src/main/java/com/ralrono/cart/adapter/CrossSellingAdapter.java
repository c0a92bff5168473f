/*
 * Shows suggested store items with an image, name, unit price, veg icon and quantity controls, and
 * reports add and minus taps to a listener along with the tapped StoreItem and its position. The
 * listener owns the cart changes: it updates the item's cartCount and asks the adapter to rebind
 * the row. bind then shows or hides the minus button and count based on that value. Each holder
 * loads a shared placeholder into its background once, when it is created, while the dish image is
 * loaded on every bind.
 */
package com.ralrono.cart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrossSellingAdapter extends RecyclerView.Adapter {
    private OnCrossSellingItemListener listener;
    /**
     * Shared with the caller, which reads the same list by position when rebinding a row after a
     * tap.
     */
    private ArrayList<StoreItem> items;
    private RalroNoDbHelper session;
    private Picasso picasso;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCrossSellingViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCrossSellingViewHolder((CrossSellingViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    public interface OnCrossSellingItemListener {
        void onAddClicked(StoreItem item, int adapterPosition);
        void onMinusClicked(StoreItem item, int adapterPosition);
    }

    public CrossSellingAdapter(ArrayList<StoreItem> items, Picasso picasso, RalroNoDbHelper session, OnCrossSellingItemListener listener) {
        this.items = items;
        this.picasso = picasso;
        this.session = session;
        this.listener = listener;
    }

    public CrossSellingViewHolder createCrossSellingViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CrossSellingViewHolder(inflater, parent, picasso, session);
    }

    public void bindCrossSellingViewHolder(CrossSellingViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    public class CrossSellingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Field initializers run after super(...) returns in the constructor, so itemView is
         * already set when these lookups execute.
         */
        private TextView dishName = (TextView) itemView.findViewById(R.id.dish_name);
        private TextView minusButton = (TextView) itemView.findViewById(R.id.minus_dish);
        private TextView priceView = (TextView) itemView.findViewById(R.id.dish_price);
        private TextView addButton = (TextView) itemView.findViewById(R.id.add_dish);
        private TextView countView = (TextView) itemView.findViewById(R.id.dish_count);
        private ImageView foodTypeIcon = (ImageView) itemView.findViewById(R.id.food_type);
        private ImageView dishImage = (ImageView) itemView.findViewById(R.id.iv_dish);
        private ImageView dishBackground = (ImageView) itemView.findViewById(R.id.iv_dish_bg);
        private View divider = itemView.findViewById(R.id.divider);
        private Picasso picasso;

        CrossSellingViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, Picasso picasso, RalroNoDbHelper session) {
            super(layoutInflater.inflate(R.layout.row_cross_selling, viewGroup, false));
            addButton.setOnClickListener(this);
            minusButton.setOnClickListener(this);
            this.picasso = picasso;
            // Loaded once per holder rather than on each bind, since the placeholder comes from
            // the session and not from the item.
            StaticImage image = StaticImage.loadFoodItemPlaceholder(session);
            if (image != null && AppUtils2.isValidText(image.url)) {
                picasso.load(image.url).into(dishBackground);
            }
        }

        void bind(StoreItem item, int position) {
            // When a recycled row has no image URL, the pending Picasso request for this view is
            // cancelled and the image cleared. This stops a previous item's picture from staying
            // on the row or arriving late.
            if (AppUtils2.isValidText(item.foodItem.imageUrl)) {
                picasso.load(item.foodItem.imageUrl).into(dishImage);
            } else {
                picasso.cancelRequest(dishImage);
                dishImage.setImageDrawable(null);
            }
            dishName.setText(item.foodItem.name);
            countView.setText(String.valueOf(item.cartCount));
            // Shows the unit price truncated to a whole number, not a line total; for example,
            // 120.75 shows as 120.
            priceView.setText(itemView.getContext().getString(R.string.rs_text, String.valueOf((int) item.foodItem.sellPrice)));
            if (item.cartCount > 0) {
                // INVISIBLE, unlike GONE, keeps the views' space, so the row's layout stays the
                // same when the count is 0.
                minusButton.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
            } else {
                minusButton.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.INVISIBLE);
            }
            if (item.foodItem.foodType.equalsIgnoreCase("veg")) {
                foodTypeIcon.setImageResource(R.drawable.veg);
            } else {
                foodTypeIcon.setImageResource(R.drawable.non_veg);
            }
            // Hides the divider on the last row only. With 4 items, position 3 gives 4 >= 4.
            if ((position + 1) >= getItemCount()) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.add_dish:
                    if (listener != null) {
                        // The item is looked up in the shared list at the current adapter
                        // position, so the listener receives the same object it will later rebind.
                        listener.onAddClicked(items.get(position), position);
                    }
                    break;
                case R.id.minus_dish:
                    if (listener != null) {
                        listener.onMinusClicked(items.get(position), position);
                    }
                    break;
            }
        }
    }
}
