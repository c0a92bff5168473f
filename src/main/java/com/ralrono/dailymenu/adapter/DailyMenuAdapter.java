/*
 * Builds the daily menu as one mixed RecyclerView list of section headers, shops and course rows.
 * getItemViewType picks the row type from each item's runtime class, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder casts the item back to that class. Shop cells are one or
 * two per row depending on the default course type's list mode, with image heights scaled from its
 * width:height ratio. Each course row hosts its own horizontal list of store items through a
 * DishRecommendationAdapter that shares this adapter's Picasso, database helper and dish listener.
 */
package com.ralrono.dailymenu.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.common.adapter.DishRecommendationAdapter;
import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.common.listener.OnDishActionListener;
import com.ralrono.common.viewholder.ShopViewHolder;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.CourseTypeWithStoreItems;
import com.ralrono.dailymenu.model.Shop;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The caller's list is kept by reference, so changes to it must be followed by the matching notify
 * call.
 */
public class DailyMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Row type codes; any item that is neither a course nor a Shop, such as a plain string title,
	 * is shown as a header.
	 */
	private final int TYPE_HEADER = 1, TYPE_SHOP = 2, TYPE_COURSE = 3;
	private ArrayList<Object> items;
	private LayoutInflater inflater;
	private Picasso picasso;
	private RalroNoDbHelper helper;
	private int cellRatioWidth, cellRatioHeight;
	private boolean useFullWidth;
	private OnShopClickListener listener = null;
	private OnDishActionListener storeListener = null;

	public DailyMenuAdapter(ArrayList<Object> items, CourseTypeSetting defaultCourseType,
			Picasso picasso, RalroNoDbHelper helper, Activity activity, OnShopClickListener listener,
			OnDishActionListener dishListener) {
		super();
		this.items = items;
		this.picasso = picasso;
		this.helper = helper;
		this.inflater = LayoutInflater.from(activity);
		this.listener = listener;
		this.storeListener = dishListener;
		// List mode selects the one-per-row shop cell, otherwise the half-width cell; the ratio is
		// read once here, so later changes to the setting do not reach this adapter.
		this.useFullWidth = defaultCourseType.isListMode();
		this.cellRatioWidth = defaultCourseType.imageRatio.width;
		this.cellRatioHeight = defaultCourseType.imageRatio.height;
	}

	/**
	 * Drops the list, inflater and listeners; afterwards only getItemCount tolerates the null
	 * fields and reports zero rows.
	 */
	public void release() {
		items = null;
		inflater = null;
		listener = null;
		storeListener = null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Only the three type codes above are handled.
		switch (viewType) {
		case TYPE_HEADER:
			View view = inflater.inflate(R.layout.row_dailymenu_header, parent, false);
			viewHolder = new HeaderViewHolder(view);
			break;
		case TYPE_SHOP:
			viewHolder = useFullWidth ? new FullWidthShopViewHolder(inflater, parent, picasso,
					cellRatioWidth, cellRatioHeight) : new HalfWidthShopViewHolder(inflater, parent,
					picasso, cellRatioWidth, cellRatioHeight);
			break;
		case TYPE_COURSE:
			viewHolder = new CourseTypeViewHolder(inflater, parent);
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object item = items.get(position);
		// The holder's own type, set from getItemViewType, decides the cast, so the item at this
		// position must be of the class that type came from.
		switch (holder.getItemViewType()) {
		case TYPE_HEADER:
			HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
			// Header text is the item's string form; a null item shows as "null".
			viewHolder.title.setText(String.valueOf(item));
			break;
		case TYPE_SHOP:
			ShopViewHolder shopViewHolder = (ShopViewHolder) holder;
			shopViewHolder.bind((Shop) item);
			break;
		case TYPE_COURSE:
			CourseTypeViewHolder courseViewHolder = (CourseTypeViewHolder) holder;
			courseViewHolder.bind((CourseTypeWithStoreItems) item);
			break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		Object item = items.get(position);
		// Course is tested before Shop; every other object, null included, maps to a header.
		return item instanceof CourseTypeWithStoreItems ? TYPE_COURSE : item instanceof Shop ? TYPE_SHOP
				: TYPE_HEADER;
	}

	@Override
	public int getItemCount() {
		// Null after release(), which makes the list report as empty.
		return items == null ? 0 : items.size();
	}

	/**
	 * The course row at courseTypePosition is rebound, which refreshes its store items.
	 * courseTypePosition is only checked to hold a course item, and itemPosition indexes that
	 * row's store items
	 */
	public void updateCourseItem(int courseTypePosition, int itemPosition, Object payload) {
		// items.get throws for a position outside the list; a position holding another type is
		// ignored without any notify.
		Object obj = items.get(courseTypePosition);
		if (obj != null && obj instanceof CourseTypeWithStoreItems) {
			// Only the two-argument onBindViewHolder is overridden, so RecyclerView's default
			// passes over the payload and runs a full bind, reloading the row's store items.
			notifyItemChanged(courseTypePosition, payload);
		}
	}

	// =========================VIEW HOLDERS
	// =================================================================================================================

	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		private final MyStyleableTextView title;

		HeaderViewHolder(View itemView) {
			super(itemView);
			title = (MyStyleableTextView) itemView.findViewById(R.id.tvHeaderName);
			// The title is stretched to full row width and recoloured and restyled in code,
			// overriding the shared header layout; the side views are then hidden.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

			title.setLayoutParams(params);
			title.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.warm_gray_two));
			title.loadFontRes(itemView.getContext(), R.string.font_avenir_black);
			itemView.findViewById(R.id.left).setVisibility(View.GONE);
			itemView.findViewById(R.id.right).setVisibility(View.GONE);
		}
	}

	/**
	 * One shop per row: the title is hidden and only the image is shown and clickable.
	 */
	private class FullWidthShopViewHolder extends ShopViewHolder implements OnClickListener {

		FullWidthShopViewHolder(LayoutInflater inflater, ViewGroup parent, Picasso picasso,
				int cellRatioWidth, int cellRatioHeight) {
			super(inflater.inflate(R.layout.row_shop, parent, false), picasso);
			placeholderResId = R.drawable.dish_def;
			textView = (TextView) itemView.findViewById(R.id.tvTitle);
			textView.setVisibility(View.GONE);
			imageView = (ImageView) itemView.findViewById(R.id.ivImage);
			imageView.setOnClickListener(this);

			// Image height follows the configured width:height ratio
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			// Uses the whole screen width, not the RecyclerView's, minus whatever margins the
			// inflated row already carries.
			int width = (Resources.getSystem().getDisplayMetrics().widthPixels - params.leftMargin - params.rightMargin);
			RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			// Integer division; e.g. a 1080-pixel screen with 16-pixel margins each side and a
			// 16:9 ratio gives 1048 * 9 / 16 = 589 pixels; a ratio width of zero throws
			// ArithmeticException.
			imageViewParams.height = width * cellRatioHeight / cellRatioWidth;
			imageView.setLayoutParams(imageViewParams);
		}

		@Override
		public void bind(Shop shop) {
			// Binding only loads the image through ShopViewHolder's loadImage; the hidden title is
			// never filled.
			loadImage(shop.imageUrl);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivImage:
				try {
					// getAdapterPosition tracks moves since binding; while a change is pending it
					// is RecyclerView.NO_POSITION (-1), so items.get throws and the catch logs it.
					Object obj = items.get(getAdapterPosition());
					if (obj instanceof Shop && listener != null) {
						Shop shopObj = (Shop) obj;
						listener.onShopClick(shopObj);
					}
				} catch (Exception e) {
					Logger.logError(getClass().getName(), e + "", e);
				}
				break;
			}
		}
	}

	/**
	 * Half-width shop cell keeps the title visible and inherits ShopViewHolder's bind as is.
	 */
	private class HalfWidthShopViewHolder extends ShopViewHolder implements OnClickListener {

		HalfWidthShopViewHolder(LayoutInflater inflater, ViewGroup parent, Picasso picasso,
				int cellRatioWidth, int cellRatioHeight) {
			super(inflater.inflate(R.layout.row_shop, parent, false), picasso);
			placeholderResId = R.drawable.dish_def;

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			// Margins of 8dp on both sides are set before the width is measured, so the image
			// width below already subtracts them.
			params.leftMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_8dp);
			params.rightMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_8dp);

			itemView.setLayoutParams(params);
			textView = (TextView) itemView.findViewById(R.id.tvTitle);
			imageView = (ImageView) itemView.findViewById(R.id.ivImage);
			imageView.setOnClickListener(this);

			// Two cells per row; image height follows the configured width:height ratio
			int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2 -
					params.leftMargin - params.rightMargin;
			RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			// E.g. a 1080-pixel screen at 3x density has 24-pixel margins: 540 - 24 - 24 = 492
			// wide, and a 4:3 ratio gives 492 * 3 / 4 = 369 pixels tall.
			imageViewParams.height = width * cellRatioHeight / cellRatioWidth;
			imageView.setLayoutParams(imageViewParams);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivImage:
				try {
					// Same lookup as the full-width cell: the tapped image's current position is
					// mapped back to a Shop before the listener is called.
					Object obj = items.get(getAdapterPosition());
					if (obj instanceof Shop && listener != null) {
						Shop shopObj = (Shop) obj;
						listener.onShopClick(shopObj);
					}
				} catch (Exception e) {
					Logger.logError(getClass().getName(), e + "", e);
				}
				break;
			}
		}
	}

	private class CourseTypeViewHolder extends RecyclerView.ViewHolder {

		private final MyStyleableTextView header;
		/**
		 * Given to courseAdapter at construction; bind refills this same list in place instead of
		 * replacing it.
		 */
		private ArrayList<StoreItem> storeItems = new ArrayList<>();
		// This row's own adapter of its store items
		private final DishRecommendationAdapter courseAdapter;
		private View container;

		CourseTypeViewHolder(LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.layout_recycler_view_with_header, parent, false));
			itemView.setBackgroundResource(R.color.white);
			container = itemView.findViewById(R.id.ll_item_container);
			header = (MyStyleableTextView) itemView.findViewById(R.id.tv_header);
			RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
			// storeListener and helper are read from the outer adapter when the holder is built,
			// so a holder built after release() gets a null dish listener.
			courseAdapter = new DishRecommendationAdapter(storeItems, storeListener, inflater,
					picasso, helper, 1, this);
			// The horizontal layout reports no vertical scrolling, and nested scrolling is turned
			// off below, so vertical drags are left to the outer list.
			recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
					LinearLayoutManager.HORIZONTAL, false) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});
			recyclerView.setAdapter(courseAdapter);
			recyclerView.setNestedScrollingEnabled(false);
		}

		void bind(CourseTypeWithStoreItems item) {
			// A null or empty store list hides the whole container; the header then keeps its text
			// from any earlier bind.
			if (!(item.storeItems == null || item.storeItems.isEmpty())) {
				container.setVisibility(View.VISIBLE);
				header.setText(String.valueOf(item.displayName));
				storeItems.clear();
				storeItems.addAll(item.storeItems);
				// Full refresh of the nested list, which is also what a rebind from
				// updateCourseItem leads to.
				courseAdapter.notifyDataSetChanged();
			} else {
				container.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Receives taps on the shop image from either shop cell.
	 */
	public interface OnShopClickListener {
		void onShopClick(Shop shop);
	}
}
