/*
 * Renders cart entries as dish rows showing a veg or non-veg icon, the name, the quantity and a
 * line total, and forwards taps on the add and minus controls to a listener as adapter positions.
 * The adapter holds the caller's list by reference, so the caller changes quantities in that list
 * and then notifies the adapter to rebind. getItemViewType returns the dish type for every
 * position, which is why onBindViewHolder can cast every holder to DishViewHolder.
 */
package com.ralrono.cart.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.viewholder.LabelCardViewHolder;

import java.util.ArrayList;

public class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are compile-time constants, which lets onCreateViewHolder use them as switch case
     * labels.
     */
    private final int dishViewType = 0;
    private final int textViewType = 1;
    private final boolean showControls;
    private Activity activity;
    private ArrayList<CartItemNew> cartItems;
    private OnQuantityChangeListener listener;

    public CartItemAdapter(Activity activity, ArrayList<CartItemNew> cartItems, OnQuantityChangeListener listener, boolean showControls) {
        this.activity = activity;
        this.cartItems = cartItems;
        this.listener = listener;
        this.showControls = showControls;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Stays null for any view type other than the two handled below.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case dishViewType:
                View dishView = inflater.inflate(R.layout.row_cart_dish, parent, false);
                DishViewHolder dishViewHolder = new DishViewHolder(dishView);
                vh = dishViewHolder;
                break;
            case textViewType:
                View textView = inflater.inflate(R.layout.row_textview, parent, false);
                LabelCardViewHolder labelHolder = new LabelCardViewHolder(textView);
                vh = labelHolder;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            ((DishViewHolder) holder).bind(cartItems.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return dishViewType;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return (cartItems != null ? cartItems.size() : 0);
    }

    public class DishViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView dishName;
        private TextView minusButton;
        private TextView priceText;
        private TextView addButton;
        private TextView countText;
        private final ImageView foodTypeIcon;

        DishViewHolder(View itemView) {
            super(itemView);
            dishName = (TextView) itemView.findViewById(R.id.dish_name);
            minusButton = (TextView) itemView.findViewById(R.id.minus_dish);
            priceText = (TextView) itemView.findViewById(R.id.dish_price);
            addButton = (TextView) itemView.findViewById(R.id.add_dish);
            countText = (TextView) itemView.findViewById(R.id.dish_count);
            foodTypeIcon = (ImageView) itemView.findViewById(R.id.food_type);
            addButton.setOnClickListener(this);
            minusButton.setOnClickListener(this);
        }

        void bind(CartItemNew item) {
            // Any foodType other than "veg", in any letter case, gets the non-veg icon, including
            // unrecognised values.
            if (item.foodItem.foodType.equalsIgnoreCase("veg")) {
                foodTypeIcon.setImageResource(R.drawable.veg);
            } else {
                foodTypeIcon.setImageResource(R.drawable.non_veg);
            }
            // The cast applies to sellPrice alone, before the multiplication, so a fractional
            // price is truncated per unit. For example, if sellPrice is 99.5 and the count is 3,
            // the row shows 297.
            priceText.setText(activity.getString(R.string.rs_text, String.valueOf((int) item.foodItem.sellPrice * item.cartCount)));
            countText.setText(String.valueOf(item.cartCount));
            dishName.setText(item.foodItem.name);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or before
            // layout. The range check drops such taps, so the listener only gets valid indices.
            int position = getAdapterPosition();
            if (position >= 0 && position < getItemCount()) {
                switch (v.getId()) {
                    case R.id.add_dish:
                        if (listener != null) {
                            listener.onAddClicked(position);
                        }
                        break;
                    case R.id.minus_dish:
                        if (listener != null) {
                            listener.onMinusClicked(position);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives only the position. The implementer looks up the entry in its own list, which must
     * be the same list given to this adapter for the index to match.
     */
    public interface OnQuantityChangeListener {
        void onAddClicked(int adapterPosition);

        void onMinusClicked(int adapterPosition);
    }
}
