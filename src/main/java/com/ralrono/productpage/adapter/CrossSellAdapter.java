/*
 * Shows a list of StoreItem entries as cross-sell dish cards and reports add and remove taps back
 * to a CrossSellListener. The adapter holds the item list, the Picasso instance, the image helper
 * and the listener. Each CrossSellHolder is an inner class, so it reads the adapter's items and
 * activity directly. Binding picks one of three card states from the item. A click resolves the
 * holder's current adapter position back into that item before it calls the listener with both.
 */
package com.ralrono.productpage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.common.viewholder.DishViewHolder;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrossSellAdapter extends RecyclerView.Adapter<CrossSellAdapter.CrossSellHolder> {
    private final Activity activity;
    private LayoutInflater inflater;
    private ArrayList<StoreItem> items;
    private Picasso picasso;
    private RalroNoDbHelper imageLoader;
    private CrossSellListener listener = null;

    public CrossSellAdapter(Activity activity, ArrayList<StoreItem> items, Picasso picasso, RalroNoDbHelper imageLoader, CrossSellListener listener) {
        this.activity = activity;
        this.items = items;
        this.picasso = picasso;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    @Override
    public CrossSellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CrossSellHolder(inflater, parent, imageLoader, picasso);
    }

    @Override
    public void onBindViewHolder(CrossSellHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    class CrossSellHolder extends DishViewHolder implements View.OnClickListener {

        CrossSellHolder(LayoutInflater inflater, ViewGroup parent, RalroNoDbHelper imageLoader, Picasso picasso) {
            // Views are looked up once here into DishViewHolder's fields, so bind only has to set
            // values.
            super(inflater.inflate(R.layout.row_cross_selling_product_page, parent, false), picasso);

            dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
            backgroundImage = (ImageView) itemView.findViewById(R.id.bg_image);
            nameView = (TextView) itemView.findViewById(R.id.dish_name);
            foodTypeIcon = (ImageView) itemView.findViewById(R.id.food_type);
            priceView = (TextView) itemView.findViewById(R.id.sell_price);
            soldOutView = (TextView) itemView.findViewById(R.id.tv_sold_out);
            addButton = itemView.findViewById(R.id.add);
            removeButton = itemView.findViewById(R.id.remove);
            cartView = (TextView) itemView.findViewById(R.id.tv_cart);
            quantityView = (TextView) itemView.findViewById(R.id.item_count);

            // Both buttons share this holder as their listener, and onClick tells them apart by
            // view id.
            addButton.setOnClickListener(this);
            removeButton.setOnClickListener(CrossSellHolder.this);

            // Size the image and overlays to match the dish image
            RelativeLayout.LayoutParams layoutParams = AppUtils2.applyHalfLayout(dishImage, activity,
                    activity.getResources().getDimensionPixelSize(R.dimen.padding_10dp),
                    activity.getResources().getDimensionPixelSize(R.dimen.padding_10dp));
            // The background, sold-out and cart overlays reuse the dish image's params so they
            // cover exactly that image. The name gets the same width with its own wrapped height.
            backgroundImage.setLayoutParams(layoutParams);
            nameView.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT));
            soldOutView.setLayoutParams(layoutParams);
            cartView.setLayoutParams(layoutParams);
            setBackground(StaticImage.loadFoodItemPlaceholder(imageLoader));
        }

        @Override
        public void bind(StoreItem item) {
            // The meal type is compared case-insensitively against the cake category before
            // anything else is bound.
            if (item.foodItem.mealType.equalsIgnoreCase("Cakes & Indian Sweets")) {
                onCakeItem();
            }
            setDishImage(item.foodItem.imageUrl);
            setFoodType(item.foodItem.foodType);
            setName(item.foodItem.name);
            // Casting to int drops the fraction, so a sell price of 149.75 shows as 149.
            setPrice(String.valueOf((int) item.foodItem.sellPrice));
            // Sold out wins over the cart count: an item that is sold out with 2 in the cart still
            // shows as sold out. Otherwise a positive count shows the quantity. A zero count hides
            // the controls and shows the add button only for an active store item.
            if (item.foodItem.soldOut)
                showSoldOut();
            else if (item.cartCount > 0) {
                showQuantity(item.cartCount);
            } else {
                hideControls();
                setAddButtonVisible(item.foodItem.activeStoreItem);
            }
        }

        @Override
        protected void setPrice(String price) {
            priceView.setText(itemView.getContext().getString(R.string.rs_text, price));
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder is detached or waiting
            // for layout. items.get then throws, and the catch logs the error and drops the click.
            int position = getAdapterPosition();
            StoreItem item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                Logger.logError(getClass().getName(), String.valueOf(e), e);
                return;
            }
            // Clicks from any other view id fall through and do nothing.
            switch (v.getId()) {
                case R.id.add:
                    listener.onItemIncrement(item, position);
                    break;
                case R.id.remove:
                    listener.onItemDecrement(item, position);
                    break;
            }
        }
    }

    /**
     * Receives add taps as increments and remove taps as decrements, each with the tapped item and
     * its adapter position at the moment of the click.
     */
    public interface CrossSellListener {
        void onItemIncrement(StoreItem item, int position);

        void onItemDecrement(StoreItem item, int position);
    }
}
