/*
 * Shows a list of StoreItem dishes in a RecyclerView using the row_flavour_item layout, reusing
 * the shared dish-row behaviour of DishViewHolder and restyling its add button. onCreateViewHolder
 * and onBindViewHolder hand off to the public createFlavourViewHolder and bindViewHolder, so the
 * per-row work happens in the holder's bind(StoreItem). The adapter keeps the caller's list,
 * Picasso instance, database helper and activity, and the inner holders read these outer fields
 * directly. Taps on a row's image, name, add or remove view go back to a FlavourActionListener
 * with the item, and for add and remove also its adapter position.
 */
package com.ralrono.dailymenu.adapter;

import android.app.Activity;
import android.graphics.Color;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FlavourAdapter extends RecyclerView.Adapter {
    private Picasso picasso;
    private RalroNoDbHelper session;
    /**
     * Kept by reference as passed in, so later changes to this list show up in the rows; it may be
     * null, which getItemCount treats as an empty list.
     */
    private ArrayList<StoreItem> items;
    private LayoutInflater inflater;
    private Activity activity;
    private FlavourActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFlavourViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FlavourViewHolder) holder, position);
    }

    public FlavourAdapter(Picasso picasso, RalroNoDbHelper session, ArrayList<StoreItem> items, Activity activity, FlavourActionListener listener) {
        this.picasso = picasso;
        this.session = session;
        this.items = items;
        this.activity = activity;
        // Built once from the activity and reused to inflate every row.
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    public FlavourViewHolder createFlavourViewHolder(ViewGroup parent, int viewType) {
        return new FlavourViewHolder(inflater, parent, session, picasso);
    }

    public void bindViewHolder(FlavourViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives
        // without throwing.
        return items == null ? 0 : items.size();
    }

    class FlavourViewHolder extends DishViewHolder implements View.OnClickListener {

        FlavourViewHolder(LayoutInflater inflater, ViewGroup parent, RalroNoDbHelper session, Picasso picasso) {
            // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
            super(inflater.inflate(R.layout.row_flavour_item, parent, false), picasso);

            dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
            backgroundImage = (ImageView) itemView.findViewById(R.id.bg_image);

            cartView = (TextView) itemView.findViewById(R.id.tv_cart);
            soldOutView = (TextView) itemView.findViewById(R.id.tv_sold_out);
            subtitleView = (TextView) itemView.findViewById(R.id.rating_text);
            foodTypeIcon = (ImageView) itemView.findViewById(R.id.food_type);
            nameView = (TextView) itemView.findViewById(R.id.dish_name);
            categoryView = (TextView) itemView.findViewById(R.id.dish_tags);
            priceView = (TextView) itemView.findViewById(R.id.sell_price);
            addButton = itemView.findViewById(R.id.add);
            removeButton = itemView.findViewById(R.id.remove);
            quantityView = (TextView) itemView.findViewById(R.id.item_count);
            bannerText = (TextView) itemView.findViewById(R.id.label);
            bannerImage = (ImageView) itemView.findViewById(R.id.ivLabel);
            // Read after bannerImage is set, along with the other label fields the base class may
            // use.
            imageSize = activity.getResources().getDimensionPixelSize(R.dimen.labelsize);

            // The layout params that AppUtils2 returns for the dish image, with argument 94, are
            // shared with the background, cart and sold-out views so all four take the same size.
            RelativeLayout.LayoutParams params = AppUtils2.applyPercentLayout(dishImage, activity, 94);

            backgroundImage.setLayoutParams(params);
            cartView.setLayoutParams(params);
            soldOutView.setLayoutParams(params);

            // Only these four views forward clicks, and all of them go to this holder's onClick,
            // which tells them apart by view id.
            dishImage.setOnClickListener(this);
            nameView.setOnClickListener(this);
            addButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);

            // The placeholder background is set once, when the holder is created, and comes from
            // the adapter's session field rather than the constructor argument.
            setBackground(StaticImage.loadFoodItemPlaceholder(FlavourAdapter.this.session));
        }

        /**
         * Once the base class shows a count, the add button becomes a plus control with the plus
         * label, the big orange text style, an orange border and the width from removebtnpadding.
         * setAddButtonVisible(true) sets the text, colour, background and width back, so both
         * overrides must keep restyling these or a recycled row keeps the other state's look.
         */
        @Override
        protected void showQuantity(int count) {
            super.showQuantity(count);
            ((TextView)addButton).setText(R.string.lbl_plus);
            ((TextView) addButton).setTextAppearance(activity, R.style.TextAppearance_Btn_PlusMinus_Orange_Big);
            addButton.setBackgroundResource(R.drawable.rounded_corners_border_orange);
            ((TextView) addButton).setWidth(activity.getResources().getDimensionPixelSize(R.dimen.removebtnpadding));
        }

        @Override
        protected void setAddButtonVisible(boolean visible) {
            // When hidden, the button uses GONE rather than INVISIBLE, so it takes no space in the
            // row.
            if (visible) {
                addButton.setVisibility(View.VISIBLE);
                ((TextView) addButton).setText(R.string.add);
                ((TextView) addButton).setTextColor(Color.WHITE);
                addButton.setBackgroundResource(R.drawable.on_click_selector_dusty_orange);
                ((TextView) addButton).setWidth(activity.getResources().getDimensionPixelSize(R.dimen.addbtnpadding));
            } else
                addButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION (-1) while the holder has no current position,
            // for example during a removal. The check drops such clicks and any index past the end
            // of the list before items.get is called.
            int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount()) return;
            // Image and name share the dish callback; add and remove also pass the position so the
            // listener can refresh that one row.
            switch (v.getId()) {
                case R.id.dish_image:
                case R.id.dish_name:
                    listener.onDishClicked(items.get(position));
                    break;
                case R.id.add:
                    listener.onAddClicked(items.get(position), position);
                    break;
                case R.id.remove:
                    listener.onRemoveClicked(items.get(position), position);
                    break;
            }
        }
    }

    /**
     * The holder calls this without a null check, so a non-null listener must be passed to the
     * constructor.
     */
    public interface FlavourActionListener {
        void onDishClicked(StoreItem item);
        void onAddClicked(StoreItem item, int position);
        void onRemoveClicked(StoreItem item, int position);
    }
}
