/*
 * Shows the dishes of one multi-flavour section as a horizontal card list nested in a
 * DailyMenuAdapter2 section row. Its items list is the section holder's own dishes list, which the
 * outer adapter clears and refills before notifying this adapter. Each card is a DishViewHolder
 * filled by the inherited bind. Clicks go to MultiFlavourActionListener; add and remove report
 * both the section row's position in the outer list and the card's position here.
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
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.dailymenu.model.SubCategory;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MultiFlavourAdapter extends RecyclerView.Adapter {

    private final String logTag = getClass().getName();
    /**
     * Button widths are read once in the constructor and reused by every card when switching
     * between the plus and add styles.
     */
    private final int removeBtnPadding;
    private final int addBtnPadding;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Same list object as the owning section holder's dishes, refilled from outside; this adapter
     * never changes it.
     */
    private ArrayList<StoreItem> items;
    private MultiFlavourActionListener listener = null;
    /**
     * The owning outer row; its adapter position is read at click time, so it stays right when
     * rows above it move.
     */
    private final DailyMenuAdapter2.MultiFlavourSectionHolder sectionHolder;
    private Picasso picasso;
    private RalroNoDbHelper userSession;

    public interface MultiFlavourActionListener {
        public void onDishClicked(StoreItem storeItem);
        public void onAddClicked(int sectionPosition, int position, StoreItem storeItem);
        void onRemoveClicked(int sectionPosition, int position, StoreItem storeItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MultiFlavourItemHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the DishViewHolder view fields from row_multiflavour; unlike the outer dish row, it
     * has no taste-tag container or thumbnail and listens only on the image, name, add and remove.
     */
    class MultiFlavourItemHolder extends DishViewHolder implements android.view.View.OnClickListener {
        MultiFlavourItemHolder(LayoutInflater inflater, ViewGroup parent, RalroNoDbHelper userSession, Picasso picasso) {
            super(inflater.inflate(R.layout.row_multiflavour, parent, false), picasso);
            dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
            backgroundImage = (ImageView) itemView.findViewById(R.id.bg_image);
            bannerText = (TextView) itemView.findViewById(R.id.label);
            subtitleView = (TextView) itemView.findViewById(R.id.rating_text);
            cartView = (TextView) itemView.findViewById(R.id.tv_cart);
            soldOutView = (TextView) itemView.findViewById(R.id.tv_sold_out);
            nameView = (TextView) itemView.findViewById(R.id.dish_name);
            categoryView = (TextView) itemView.findViewById(R.id.dish_tags);
            priceView = (TextView) itemView.findViewById(R.id.sell_price);
            foodTypeIcon = (ImageView) itemView.findViewById(R.id.food_type);
            addButton = itemView.findViewById(R.id.add);
            removeButton = itemView.findViewById(R.id.remove);
            quantityView = (TextView) itemView.findViewById(R.id.item_count);
            bannerImage = (ImageView) itemView.findViewById(R.id.ivLabel);

            imageSize = activity.getResources().getDimensionPixelSize(R.dimen
                    .labelsize);

            // Card sizing from applyCardLayout is shared with the background, sold-out and cart
            // overlays so they cover the image exactly.
            RelativeLayout.LayoutParams layoutParams = AppUtils2.applyCardLayout(dishImage, activity);

            backgroundImage.setLayoutParams(layoutParams);
            soldOutView.setLayoutParams(layoutParams);
            cartView.setLayoutParams(layoutParams);
            // setTextSize with a bare number uses sp units.
            nameView.setTextSize(14);

            nameView.setOnClickListener(this);
            dishImage.setOnClickListener(this);
            addButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);

            setBackground(StaticImage.loadFoodItemPlaceholder(userSession));

        }

        @Override
        protected void setCategory(ArrayList<SubCategory> subCategory, String category) {
            // Each sub-category is appended with a leading ", ", so two names build ", Spicy,
            // Sweet".
            StringBuilder summary = new StringBuilder();
            if (subCategory != null) for (SubCategory subCat : subCategory) {
                summary.append(", " + subCat.displayName);
            }

            // A length above 1 means at least one sub-category was added; substring(1) drops only
            // the first comma and keeps the space, so "Mains" with Spicy and Sweet becomes "Mains
            // Spicy, Sweet".
            if (summary.length() > 1) {
                category += summary.substring(1);
            }

            if (AppUtils2.isValidText(category)) {
                categoryView.setText(category);
                categoryView.setVisibility(android.view.View.VISIBLE);
            } else categoryView.setVisibility(android.view.View.INVISIBLE);
        }

        @Override
        protected void showQuantity(int quantity) {
            // After the base shows the count, the add button becomes a compact plus of
            // removeBtnPadding width; setAddButtonVisible restores the wide add style.
            super.showQuantity(quantity);
            ((TextView)addButton).setText(R.string.lbl_plus);
            ((TextView)addButton).setTextAppearance(activity, R.style
                    .TextAppearance_Btn_PlusMinus_Orange_Big);
            addButton.setBackgroundResource(R.drawable.rounded_corners_border_orange);
            ((TextView)addButton).setWidth(removeBtnPadding);
        }

        @Override
        protected void setAddButtonVisible(boolean visible) {
            if(visible) {
                addButton.setVisibility(android.view.View.VISIBLE);
                ((TextView)addButton).setText(activity.getString(R.string.add));
                ((TextView)addButton).setTextColor(Color.WHITE);
                addButton.setBackgroundResource(R.drawable.on_click_selector_dusty_orange);
                ((TextView)addButton).setWidth(addBtnPadding);
            }
            else addButton.setVisibility(android.view.View.GONE);
        }

        @Override
        public void onClick(android.view.View view) {
            // A position of -1 during removal makes the lookup throw, so the click is logged and
            // ignored.
            final int position=getAdapterPosition();
            StoreItem item=null;
            try{
                item=items.get(position);
            }catch (Exception e){
                Logger.logError(logTag,String.valueOf(e),e);
                return;
            }

            switch (view.getId()) {
                case R.id.dish_image:
                case R.id.dish_name:
                     if(listener!=null){
                         listener.onDishClicked(item);
                     }
                     break;
                case R.id.add:
                    if(listener!=null){
                        // The section's position is read now, and the card's position is this
                        // adapter's index.
                        listener.onAddClicked(sectionHolder.getAdapterPosition(),position,item);
                    }
                    break;
                case R.id.remove:
                    if(listener!=null){
                        listener.onRemoveClicked(sectionHolder.getAdapterPosition(),position,item);
                    }
            }
        }
    }

    public MultiFlavourAdapter(Activity activity, ArrayList<StoreItem> items, MultiFlavourActionListener
            listener,
                               DailyMenuAdapter2.MultiFlavourSectionHolder sectionHolder, Picasso
                                       picasso, RalroNoDbHelper userSession) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = items;
        this.listener = listener;
        removeBtnPadding=this.activity.getResources().getDimensionPixelSize(R.dimen.removebtnpadding);
        addBtnPadding= this.activity.getResources().getDimensionPixelSize(R.dimen.addbtnpadding);
        this.sectionHolder=sectionHolder;
        this.picasso = picasso;
        this.userSession = userSession;
    }
    public MultiFlavourItemHolder createHolder(ViewGroup parent, int viewType) {
        return new MultiFlavourItemHolder(inflater, parent, userSession, picasso);
    }

    public void bindHolder(MultiFlavourItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero cards.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }
}
