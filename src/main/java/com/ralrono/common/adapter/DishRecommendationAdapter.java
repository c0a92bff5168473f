/*
 * RecyclerView adapter that shows a list of StoreItem recommendations and passes add and remove
 * taps to an OnDishActionListener. The view type fixed at construction picks the holder, not the
 * type RecyclerView passes in. Only 1 builds a RecommendationViewHolder, which inflates
 * item_user_recommendation and fills it through DishViewHolder.bind. Each tap reports two
 * positions: the stored holder's current adapter position as the category position, and the row's
 * own position as the dish position.
 */
package com.ralrono.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.common.listener.OnDishActionListener;
import com.ralrono.common.viewholder.DishViewHolder;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DishRecommendationAdapter extends RecyclerView.Adapter
{
	private ArrayList<StoreItem> items    = null;
	private OnDishActionListener listener = null;
	private LayoutInflater       inflater;
	private Picasso              picasso;
	private RalroNoDbHelper     database;
	/**
	 * One holder kind for the whole adapter; 1 is the only value the create and bind switches
	 * handle.
	 */
	private int                  viewType;
	/**
	 * Its adapter position is read at tap time, not at construction, so the reported category
	 * position follows later moves of that holder.
	 */
	private RecyclerView.ViewHolder holder;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) { return this.createDishViewHolder(parent, viewType); }

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) { this.bindViewHolder((DishViewHolder) viewHolder, position); }

	public DishRecommendationAdapter(final ArrayList<StoreItem> items, final OnDishActionListener listener, final LayoutInflater inflater, final Picasso picasso, final RalroNoDbHelper database, final int viewType, final RecyclerView.ViewHolder holder)
	{
		super();
		this.items = items;
		this.listener = listener;
		this.inflater = inflater;
		this.picasso = picasso;
		this.database = database;
		this.viewType = viewType;
		this.holder = holder;
	}

	public DishViewHolder createDishViewHolder(final ViewGroup parent, final int viewType)
	{
		DishViewHolder viewHolder = null;
		// Switches on the field and ignores the viewType argument, so any value but 1 returns
		// null.
		switch(this.viewType)
		{
			case 1:
				viewHolder = new RecommendationViewHolder(this.inflater, parent, this.database, this.picasso);
				break;
			default:
				break;
		}
		return viewHolder;
	}

	public void bindViewHolder(final DishViewHolder viewHolder, final int position)
	{
		// For any value but 1 the row is left unbound.
		switch(this.viewType)
		{
			case 1:
				viewHolder.bind(this.items.get(position));
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemCount() { return this.items == null ? 0 : this.items.size(); }

	class RecommendationViewHolder extends DishViewHolder implements View.OnClickListener
	{
		RecommendationViewHolder(final LayoutInflater inflater, final ViewGroup parent, final RalroNoDbHelper database, final Picasso picasso)
		{
			super(inflater.inflate(R.layout.item_user_recommendation, parent, false), picasso);
			this.picasso = picasso;
			this.backgroundImage = (ImageView) this.itemView.findViewById(R.id.bg_image);
			// Sets the placeholder background once, from the stored static image. bind replaces it
			// only when the item has a background with a valid URL.
			this.setBackground(StaticImage.loadFoodItemPlaceholder(database));
			this.dishImage = (ImageView) this.itemView.findViewById(R.id.dish_image);
			this.nameView = (TextView) this.itemView.findViewById(R.id.tv_dish_name);
			this.priceView = (TextView) this.itemView.findViewById(R.id.tv_dish_price);
			this.quantityView = (TextView) this.itemView.findViewById(R.id.tv_dish_quantity);
			this.cartView = (TextView) this.itemView.findViewById(R.id.tv_cart);
			this.soldOutView = (TextView) this.itemView.findViewById(R.id.tv_sold_out);
			this.foodTypeIcon = (ImageView) this.itemView.findViewById(R.id.food_type);
			this.addButton = this.itemView.findViewById(R.id.tv_add_dish);
			this.removeButton = this.itemView.findViewById(R.id.tv_remove_dish);

			// The holder handles both buttons itself and tells them apart by view id in onClick.
			this.addButton.setOnClickListener(this);
			this.removeButton.setOnClickListener(this);
		}

		@Override
		public void bind(final StoreItem item)
		{
			super.bind(item);
		}

		@Override
		public void onClick(final View view)
		{
			// getAdapterPosition returns NO_POSITION (-1) while a layout is pending. The range
			// check drops those taps, and also stale positions past the end of the list.
			final int position = this.getAdapterPosition();
			if(0 <= position && position < DishRecommendationAdapter.this.getItemCount())
			{
				final StoreItem item = DishRecommendationAdapter.this.items.get(position);
				switch(view.getId())
				{
					case R.id.tv_add_dish:
						// Taps are ignored when no listener was given.
						if(DishRecommendationAdapter.this.listener != null) DishRecommendationAdapter.this.listener.onAddDish(DishRecommendationAdapter.this.holder.getAdapterPosition(), position, item);
						break;
					case R.id.tv_remove_dish:
						if(DishRecommendationAdapter.this.listener != null) DishRecommendationAdapter.this.listener.onRemoveDish(DishRecommendationAdapter.this.holder.getAdapterPosition(), position, item);
						break;
					default:
						break;
				}
			}
		}
	}
}
