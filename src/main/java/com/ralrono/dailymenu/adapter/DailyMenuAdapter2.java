/*
 * Builds the daily-menu list as a RecyclerView adapter whose rows come from the shared `items`
 * list, which only MenuFilter fills from the source storeItems. Filtering copies the source and
 * may sort it by price. It keeps dishes that match the saved food-type preference, adds category
 * captions, and trims multi-flavour sections down to their passing dishes. It then places the
 * wishlist prompt and banner tiles and puts the fixed header rows in front. publishResults swaps
 * the result into `items`, reports the outcome to MenuStateListener and redraws; getItemViewType
 * then maps each entry's class to a row type that onCreateViewHolder and onBindViewHolder handle.
 * Each multi-flavour row hosts its own nested MultiFlavourAdapter, and clicks leave through
 * DishActionListener, MultiFlavourActionListener or a QuickView launch.
 */
package com.ralrono.dailymenu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.common.base.ContentCaption;
import com.ralrono.common.base.ContentLabel;
import com.ralrono.common.base.Placeholder;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.MultiStoreItem;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.dailymenu.model.Tile;
import com.ralrono.dailymenu.model.UserWishlist;
import com.ralrono.viewholder.ActivityLaunchViewHolder;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class DailyMenuAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set from outside; while true, publishResults reports nothing when only the header rows
     * remain, instead of calling onHasStoreItems or onNoData.
     */
    public boolean loading;
    private final String logTag = getClass().getSimpleName();

    /**
     * Wishlist prompt row; the filter inserts it only when userWishListFeature is set, at
     * wishlistPosition counted among content rows before the header rows are put in front.
     */
    public UserWishlist footerItem;
    private ContentLabel disclaimerItem;
    /**
     * Displayed rows, held by reference from the caller: publishResults clears and refills this
     * same list, so the caller's list changes with it, and it must not be null when a filter
     * result is published.
     */
    private ArrayList<Object> items;
    /**
     * Rows put before every filter result: three Placeholder padding rows, then the disclaimer
     * label, so content always starts at index 4.
     */
    private ArrayList<Object> headerItems;
    private ArrayList<Tile> bannerItems = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Overwritten by each MultiFlavourSectionHolder as it is constructed, so it refers to the
     * nested adapter of the most recently created section row; refreshItem acts on that one only.
     */
    private MultiFlavourAdapter multiFlavourAdapter = null;
    private Activity activity;
    private MenuFilter filter=new MenuFilter();
    private MenuStateListener stateListener = null;
    private DishActionListener dishListener = null;
    private MultiFlavourAdapter.MultiFlavourActionListener multiFlavourListener=null;
    /**
     * Unfiltered source for MenuFilter; it is copied before sorting, so its own order is not
     * changed here, and its size decides between onHasStoreItems and onNoData.
     */
    private ArrayList<StoreItem> storeItems = new ArrayList<>();
    private Picasso picasso;
    private RalroNoDbHelper userSession;

    public DailyMenuAdapter2(Activity activity, ArrayList<StoreItem> storeItems, ArrayList<Object> items,
                             ArrayList<Tile> bannerItems, UserWishlist footerItem, MenuStateListener stateListener,
                             DishActionListener dishListener, MultiFlavourAdapter.MultiFlavourActionListener
                                     multiFlavourListener, Picasso picasso, RalroNoDbHelper userSession) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.storeItems = storeItems;
        this.items = items;
        this.headerItems = new ArrayList<>();
        this.bannerItems = bannerItems;
        this.footerItem=footerItem;
        // Disclaimer text is read once, from the settings reachable through userSession, when the
        // adapter is built.
        disclaimerItem = new ContentLabel(AppSettings.getDisclaimerText(userSession));
        this.dishListener = dishListener;
        this.multiFlavourListener=multiFlavourListener;
        this.stateListener = stateListener;
        this.picasso = picasso;
        this.userSession = userSession;

        // three padding rows ahead of the disclaimer
        headerItems.add(disclaimerItem);
        // Each insert goes to index 0 after the disclaimer was appended, giving the order
        // Placeholder, Placeholder, Placeholder, disclaimer.
        headerItems.add(0, new Placeholder());
        headerItems.add(0, new Placeholder());
        headerItems.add(0, new Placeholder());
    }

    /**
     * Receives clicks from single-dish rows and banner tile rows; the position given with add and
     * remove is the row's index in items, which counts the four header rows.
     */
    public interface DishActionListener {
        void onDishClicked2(StoreItem storeItem);
        void onDidNotLikeClicked(Tile tile);
        void onAddClicked(int position, StoreItem storeItem);
        void onRemoveClicked(int position, StoreItem storeItem);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // getItemViewType only returns 0, 1, 2, 3, 4, 5 or 7, and each has a case here;
        // row_didnot_like_anything serves both tile rows (3) and the wishlist prompt (2), with
        // different holders sizing and handling the image.
        switch (viewType) {
            case 0:
                holder = new MenuDishViewHolder(inflater, parent, userSession, picasso);
                break;
            case 3:
                View itemView = inflater.inflate(R.layout.row_didnot_like_anything, parent, false);
                holder = new DidNotLikeViewHolder(itemView);
                break;
            case 5:
                itemView = inflater.inflate(R.layout.row_dailymenu_header, parent, false);
                holder = new HeaderViewHolder(itemView);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.row_dailymenu_multiflavour, parent, false);
                holder = new MultiFlavourSectionHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.row_didnot_like_anything, parent, false);
                holder = new QuickViewPromptViewHolder(itemView);
                break;
            case 7:
                itemView = inflater.inflate(R.layout.row_item_padding, parent, false);
                holder = new ActivityLaunchViewHolder(itemView);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.view_daily_menu_footer, parent, false);
                holder = new FooterViewHolder(itemView);
                break;
            default:
                holder = null;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type was chosen by getItemViewType for this same entry, which keeps each
        // cast below matched to the entry's class.
        Object entry = items.get(position);

        switch (holder.getItemViewType()) {
            case 7: // padding rows
                break;
            case 3:
                Tile disLikeAnything =(Tile)entry;
                DidNotLikeViewHolder disLikeAnythingViewHolder=(DidNotLikeViewHolder) holder;
                if(AppUtils2.isValidText(disLikeAnything.imageUrl)) {
                    picasso.load(disLikeAnything.imageUrl).into(disLikeAnythingViewHolder.didNotLikeView);
                }
                break;
            case 5:
                ContentCaption header = (ContentCaption) entry;
                ((HeaderViewHolder) holder).headerName.setText(header.text);
                break;
            case 0:
                ((MenuDishViewHolder) holder).bind((StoreItem) entry);
                break;
            case 1:
                MultiFlavourSectionHolder viewHolder1=(MultiFlavourSectionHolder) holder;
                // The nested adapter was built on this same dishes list, so the list is refilled
                // in place rather than replaced, and that adapter is then told to redraw.
                viewHolder1.dishes.clear();
                viewHolder1.dishes.addAll(((StoreItem) entry).multiStoreItem
                        .storeItems);
                ((RecyclerView) viewHolder1.itemView.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
                viewHolder1.title.setText(((StoreItem) entry).multiStoreItem.multiFlavour.name);
                break;
            case 2:
                UserWishlist item=(UserWishlist)entry;
                QuickViewPromptViewHolder viewHolder=(QuickViewPromptViewHolder)holder;
                if(AppUtils2.isValidText(item.wishlistImage.image)) {
                    picasso.load(item.wishlistImage.image).into(viewHolder.didNotLikeView);
                }
                break;
            case 4:
                // In filter results the only entry reaching this case is the disclaimer from
                // headerItems, because every other class the filter adds is matched earlier in
                // getItemViewType.
                ContentLabel label = (ContentLabel) entry;
                FooterViewHolder viewHolder2 = (FooterViewHolder) holder;
                if (AppUtils2.isValidText(String.valueOf(label.text))) {
                    viewHolder2.disclaimerText.setText(label.text);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        Object entry = items.get(position);

        // Checks run in order and the first match wins; a StoreItem that carries a multiStoreItem
        // becomes a section row (1), otherwise a single-dish row (0), and any unlisted class falls
        // back to a padding row (7).
        if (entry instanceof StoreItem) {
            if (((StoreItem) entry).multiStoreItem == null)
                viewType = 0;
            else
                viewType = 1;
        } else if (entry instanceof Placeholder)
            viewType = 7;
        else if (entry instanceof Tile)
            viewType = 3;
        else if (entry instanceof UserWishlist)
            viewType = 2;
        else if (entry instanceof ContentCaption)
            viewType = 5;
        else if (entry instanceof ContentLabel)
            viewType = 4;
        else
            viewType = 7;
        return viewType;
    }


    @Override
    public int getItemCount() {
        int count = 0;
        // A null list reports zero rows rather than failing.
        count = items == null ? 0 : items.size();
        return count;
    }

    
    private boolean hasStateListener() {
        return stateListener != null;
    }

    /**
     * Callers run filter(...) on this to rebuild items; the constraint text is ignored, since the
     * result depends only on stored preferences and the source lists.
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults touches items and notifies the adapter.
     */
    private class MenuFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            ArrayList<Object> list = new ArrayList<>();
            ArrayList<StoreItem> storeItemsCopy = new ArrayList<>(storeItems);
            // 0 means unsorted with category captions, 1 means ascending price, and any other
            // value means descending price.
            int sortOrder = AppPreferences.getInstance(activity).getIntPref("sortByPrice");
            // if sort is opted
            if (sortOrder != 0) {
                // sort by the selected order
                Collections.sort(storeItemsCopy, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        int result = 0;

                        // Any exception, such as a section with no dishes at get(0), makes the
                        // pair compare equal instead of aborting the whole sort.
                        try {
                            result = compareStoreItems((StoreItem) lhs,
                                    (StoreItem) rhs);
                        } catch (Exception ignored) {
                        }
                        return result;
                    }

                    public int compareStoreItems(StoreItem o1,
                                                 StoreItem o2) {
                        // The start value 1 survives only when o1 is available and o2 is not, so
                        // the available o1 goes after o2; the mirror case returns -1, which also
                        // places entries not marked available ahead of available ones.
                        int result = 1;

                        // Sold-out items sort after all others. The list sort is stable, so
                        // sold-out items keep their relative order.
                        boolean soldOut1 = o1.foodItem != null && o1.foodItem.soldOut;
                        boolean soldOut2 = o2.foodItem != null && o2.foodItem.soldOut;
                        if (soldOut1 || soldOut2) { // either one is sold out
                            result = soldOut1 == soldOut2 ? 0 : (soldOut1 ? 1 : -1);
                        } else if (o1.foodItem != null && o1.foodItem.isAvailable) { // if o1 is in stock
                            if (o2.foodItem != null && o2.foodItem.isAvailable) { // both are in stock
                                // Prices are compared only when both entries are available; for
                                // example 120 against 80 gives 1 under ascending order, so the 80
                                // dish comes first, and the sign flips for descending.
                                if (sortOrder == 1) {
                                    result = Float
                                            .valueOf(o1.foodItem.sellPrice)
                                            .compareTo(
                                                    Float.valueOf(o2.foodItem.sellPrice));
                                } else {
                                    result = Float
                                            .valueOf(o2.foodItem.sellPrice)
                                            .compareTo(
                                                    Float.valueOf(o1.foodItem.sellPrice));
                                }
                            }
                        } else if (o2.foodItem != null && o2.foodItem.isAvailable) { // o2 is in stock and o1 is not
                            result = -1;
                        } else { // both are not in stock
                            // Neither entry is available; a section has a null foodItem and so
                            // lands here. Its price is taken from its first dish, or 0 when the
                            // entry has neither a foodItem nor a section.
                            if (sortOrder == 1) {
                                result = Float
                                        .valueOf(
                                                o1.foodItem != null ? o1.foodItem.sellPrice
                                                        : o1.multiStoreItem != null ? o1.multiStoreItem.storeItems
                                                        .get(0).foodItem.sellPrice
                                                        : 0)
                                        .compareTo(
                                                Float.valueOf(o2.foodItem != null ? o2.foodItem.sellPrice
                                                        : o2.multiStoreItem != null ? o2.multiStoreItem.storeItems
                                                        .get(0).foodItem.sellPrice
                                                        : 0));
                            } else {
                                result = Float
                                        .valueOf(
                                                o2.foodItem != null ? o2.foodItem.sellPrice
                                                        : o2.multiStoreItem != null ? o2.multiStoreItem.storeItems
                                                        .get(0).foodItem.sellPrice
                                                        : 0)
                                        .compareTo(
                                                Float.valueOf(o1.foodItem != null ? o1.foodItem.sellPrice
                                                        : o1.multiStoreItem != null ? o1.multiStoreItem.storeItems
                                                        .get(0).foodItem.sellPrice
                                                        : 0));
                            }
                        }

                        return result;
                    }
                });
            }

            // Starts empty so the first valid category always gets a caption.
            String prevCategory = "";
            String currentCategory = null;
            // The stored value is trimmed; empty or "all" keeps every food type, and anything else
            // must equal foodType, ignoring case.
            String preFoodType = AppPreferences.getInstance(activity)
                    .getStringPref("filterVegOnly").trim();
            // Counts single dishes that pass the filter and are available; sections and
            // unavailable dishes are left out. It sets the insertion cap for the wishlist prompt
            // and banners.
            int validItemCount = 0;

            for (StoreItem storeItem : storeItemsCopy) {
                // A null foodItem marks a multi-flavour section, so such entries must carry a
                // multiStoreItem.
                if (storeItem.foodItem != null) {
                    // retrieve category
                    currentCategory = storeItem.foodItem
                            .subCourseTypeName;

                    // filter by foodType
                    if (preFoodType.isEmpty()
                            || preFoodType.equalsIgnoreCase("all")
                            || storeItem.foodItem.foodType
                            .equalsIgnoreCase(preFoodType)) {
                        // insert header if its a new category and filter not applied
                        if (sortOrder == 0 && AppUtils2.isValidText(
                                currentCategory)
                                && prevCategory != null
                                && !prevCategory
                                .equalsIgnoreCase(currentCategory)) {
                            // Captions appear only in unsorted lists; consecutive entries of one
                            // category, compared ignoring case, share a single caption.
                            list.add(new ContentCaption(currentCategory));
                            prevCategory = currentCategory;
                        }

                        // update updatedList as well as valid item count
                        list.add(storeItem);

                        if (storeItem.foodItem.isAvailable) {
                            ++validItemCount;
                        }
                    }
                } else {
                    ArrayList<StoreItem> validSubItems = new ArrayList<>();
                    // filter by foodType
                    for (StoreItem foodItem : storeItem.multiStoreItem.storeItems) {
                        if (foodItem.foodItem != null) {
                            // Updated for every sub-dish with a foodItem, passing or not, so a
                            // section's caption uses the category of its last such dish.
                            currentCategory = foodItem.foodItem.subCourseTypeName;
                            if (preFoodType.isEmpty()
                                    || preFoodType
                                    .equalsIgnoreCase("all")
                                    || foodItem.foodItem.foodType
                                    .equalsIgnoreCase(preFoodType)) {
                                validSubItems.add(foodItem);
                            }
                        }
                    }
                    // A section whose dishes all fail the food-type filter is dropped entirely.
                    if (validSubItems.size() > 0) {
                        // insert header if its a new category and
                        // filter not applied
                        if (sortOrder == 0 && AppUtils2.isValidText(
                                currentCategory)
                                && prevCategory != null
                                && !prevCategory
                                .equalsIgnoreCase(currentCategory)) {
                            list.add(new ContentCaption(currentCategory));
                            prevCategory = currentCategory;
                        }
                        // The shown section is a copy holding the passing dishes, so the source
                        // section keeps all of its dishes for the next filter.
                        StoreItem section = new StoreItem();
                        section.multiStoreItem = new MultiStoreItem();
                        section.multiStoreItem.multiFlavour = storeItem.multiStoreItem.multiFlavour;
                        section.multiStoreItem.storeItems = validSubItems;
                        // update updatedList
                        list.add(section);
                    }
                }
            }

            // add didnotLike
            if (footerItem != null && footerItem.userWishListFeature) {
                // Cap where available dishes would begin if they end the list: with 10 rows and 6
                // available dishes it is 4, so wishlistPosition 7 inserts at 4 and
                // wishlistPosition 2 inserts at 2. These indexes exclude the four header rows
                // added later.
                int position = list.size() - validItemCount;
                if(footerItem.wishlistPosition >= position) {
                    list.add(position, footerItem);
                } else {
                    list.add(footerItem.wishlistPosition, footerItem);
                }
            }

            // add banner items
            if(bannerItems != null) {
                // Recomputed after the wishlist insert; each tile goes to its own position or the
                // cap. The cap rises by one per tile, so with cap 5 two tiles at position 9 land
                // at 5 and 6, keeping their order.
                int position = list.size() - validItemCount;
                for(Tile tile : bannerItems) {
                    if (tile.position >= position) {
                        list.add(position, tile);

                    } else {
                        list.add(tile.position, tile);
                    }
                    position += 1;
                }
            }


            // insert dummy header
            list.addAll(0, headerItems);

            results.values = list;
            // The list includes the header rows, so the count is never below four.
            results.count = list.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // update listing
            items.clear();
            // Runs on the main thread, and the list object stays the same, so the caller's
            // reference keeps seeing current rows.
            items.addAll((Collection) filterResults.values);


            // More than the four header rows means real content. With only headers and loading
            // false, a non-empty source means the food-type filter removed everything
            // (onHasStoreItems), and an empty source means onNoData.
            if (items != null && items.size() > headerItems.size()) { // compensate header items
                if (hasStateListener()) {
                    stateListener.onHasContent();
                }
            } else if (!loading) {
                if (storeItems.size() > 0) {
                    if (hasStateListener()) {
                        stateListener.onHasStoreItems();
                    }
                } else {
                    if (hasStateListener()) {
                        stateListener.onNoData();
                    }
                }
            }

            // Rows can be added, removed or moved anywhere, so the whole list is redrawn.
            notifyDataSetChanged();
        }
    }

    /**
     * Banner tile row: the image is made square, and a click reports the Tile at the row's current
     * index.
     */
    private class DidNotLikeViewHolder extends RecyclerView.ViewHolder implements android.view
            .View.OnClickListener {
        private final ImageView didNotLikeView;

        DidNotLikeViewHolder(View itemView) {
            super(itemView);
            didNotLikeView = (ImageView) itemView.findViewById(R.id.did_not_like_anything);
            AppUtils2.applySquareLayout((View) didNotLikeView,(Activity)activity);
            didNotLikeView.setOnClickListener(this);
        }

        @Override
        public void onClick(android.view.View view) {
            switch (view.getId()) {
                case R.id.did_not_like_anything: {
                    dishListener.onDidNotLikeClicked(
                            (Tile) items.get(getAdapterPosition()));
                }
                break;
            }
        }
    }

    /**
     * Wishlist prompt row: the image is sized by applyPercentLayout with 60, and a click opens
     * QuickView.
     */
    private class QuickViewPromptViewHolder extends RecyclerView.ViewHolder implements android.view
            .View.OnClickListener {
        private final ImageView didNotLikeView;

        QuickViewPromptViewHolder(View itemView) {
            super(itemView);
            didNotLikeView = (ImageView) itemView.findViewById(R.id.did_not_like_anything);
            AppUtils2.applyPercentLayout(didNotLikeView,activity,60);
            didNotLikeView.setOnClickListener(this);
        }

        @Override
        public void onClick(android.view.View view) {
            switch (view.getId()) {
                case R.id.did_not_like_anything: {
                    Intent i=new Intent(activity, QuickView.class);
                    // The same value 26 is sent as the extra and as the request code, so the
                    // result returns to activity's onActivityResult under 26.
                    i.putExtra("QuickView", 26);
                    activity.startActivityForResult(i, 26);
                }
                break;
            }
        }
    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerName;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerName = (TextView) itemView.findViewById(R.id.tvHeaderName);
        }
    }

    /**
     * Shows ContentLabel rows, which in filter results are only the disclaimer at index 3.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView disclaimerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            disclaimerText = (TextView) itemView.findViewById(R.id.disclaimerTv);
        }
    }

    /**
     * Looks up, from row_daily_menu, the view fields declared by DishViewHolder so the inherited
     * bind can fill them; it listens on the image, name, taste tags, add and remove.
     */
    private class MenuDishViewHolder extends com.ralrono.common.viewholder.DishViewHolder
            implements android.view.View.OnClickListener {
        MenuDishViewHolder(LayoutInflater inflater, ViewGroup parent, RalroNoDbHelper userSession, Picasso picasso) {
            super(inflater.inflate(R.layout.row_daily_menu, parent, false), picasso);

            dishImage = (ImageView) itemView.findViewById(R.id.dish_image);
            backgroundImage = (ImageView) itemView.findViewById(R.id.bg_image);
            thumbnailView = (ImageView) itemView.findViewById(R.id.ivSponsor);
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
            tasteTagContainer = (ViewGroup) itemView.findViewById(R.id.fb_taste_tag_container);
            bannerImage = (ImageView) itemView.findViewById(R.id.ivLabel);

            imageSize = activity.getResources().getDimensionPixelSize(R.dimen.labelsize);

            // The dish image is sized with 92 and its layout params are reused by the background,
            // cart and sold-out overlays so they cover the same area.
            RelativeLayout.LayoutParams layoutParams = AppUtils2.applyPercentLayout(dishImage, activity, 92);

            backgroundImage.setLayoutParams(layoutParams);
            cartView.setLayoutParams(layoutParams);
            soldOutView.setLayoutParams(layoutParams);

            dishImage.setOnClickListener(this);
            nameView.setOnClickListener(this);
            tasteTagContainer.setOnClickListener(this);
            addButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);

            // Placeholder background comes from the session helper and shows until the dish image
            // loads.
            setBackground(StaticImage.loadFoodItemPlaceholder(userSession));
        }

        @Override
        protected void showQuantity(int quantity) {
            // The base shows the count, then the add button turns into a compact plus;
            // setAddButtonVisible switches it back, so each override must set text, look and width
            // in full.
            super.showQuantity(quantity);
            ((TextView) addButton).setText(R.string.lbl_plus);
            ((TextView) addButton).setTextAppearance(activity, R.style
                    .TextAppearance_Btn_PlusMinus_Orange_Big);
            addButton.setBackgroundResource(R.drawable.rounded_corners_border_orange);
            ((TextView) addButton).setWidth(activity.getResources().getDimensionPixelSize(R.dimen.removebtnpadding));
        }

        @Override
        protected void setAddButtonVisible(boolean visible) {
            if (visible) {
                addButton.setVisibility(android.view.View.VISIBLE);
                ((TextView) addButton).setText(R.string.add);
                ((TextView) addButton).setTextColor(Color.WHITE);
                addButton.setBackgroundResource(R.drawable.on_click_selector_dusty_orange);
                int addBtnPadding = activity.getResources().getDimensionPixelSize(R
                        .dimen.addbtnpadding);
                ((TextView) addButton).setWidth(addBtnPadding);
            } else addButton.setVisibility(android.view.View.GONE);
        }

        @Override
        public void onClick(android.view.View view) {
            // getAdapterPosition is -1 (NO_POSITION) while the row is being removed or relaid; the
            // lookup then throws and the click is logged and dropped, as is an entry that is not a
            // StoreItem.
            final int position = getAdapterPosition();
            StoreItem item = null;

            try {
                item = (StoreItem) items.get(getAdapterPosition());
            } catch (Exception e) {
                Logger.logError(logTag, String.valueOf(e), e);
                return;
            }

            switch (view.getId()) {
                case R.id.dish_image:
                case R.id.dish_name:
                case R.id.fb_taste_tag_container: {
                    if (dishListener != null) {
                        dishListener.onDishClicked2(item);
                    }
                }
                break;

                case R.id.add: {
                    if (dishListener != null) {
                        dishListener.onAddClicked(position, item);
                    }
                }
                break;
                case R.id.remove: {
                    if (dishListener != null) {
                        dishListener.onRemoveClicked(position, item);
                    }
                }
                break;
            }
        }
    }

     /**
      * Package-private so MultiFlavourAdapter can keep it; each section row owns a nested
      * horizontal list whose adapter reads the dishes list that onBindViewHolder refills.
      */
     class MultiFlavourSectionHolder extends RecyclerView.ViewHolder implements android.view
             .View.OnClickListener {
        private final TextView title;
        private final ArrayList<StoreItem> dishes = new ArrayList<>();

        MultiFlavourSectionHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            title = (TextView) itemView.findViewById(R.id.title);
            TextView viewAll = (TextView) itemView.findViewById(R.id.view_all);

            AppUtils2.setRightDrawable(activity, viewAll, R.drawable.forward_orenge, 40);

            // Built on this holder's own dishes list and also assigned to the outer field,
            // replacing any earlier section's adapter there.
            multiFlavourAdapter = new MultiFlavourAdapter(activity, dishes, multiFlavourListener, this, picasso, userSession);
            // Scrolls only horizontally, with vertical scrolling and nested scrolling disabled, so
            // vertical drags are left to the outer list.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerView.setAdapter(multiFlavourAdapter);
            recyclerView.setNestedScrollingEnabled(false);

            viewAll.setOnClickListener(this);
        }

        @Override
        public void onClick(android.view.View view) {
            switch (view.getId()) {
                case R.id.view_all: {
                    Intent i = new Intent(activity, QuickView.class);
                    i.putExtra("QuickView", 38);
                    // Records an analytics event named after the section, then hands the section's
                    // multiStoreItem, which holds only its filtered dishes, to QuickView as
                    // "data", using 38 as both the extra and the request code.
                    final int position = getAdapterPosition();
                    RalronoApp.getInstance().trackEvent(activity.getString(R.string.ga_screen_daily_menu), "quick_view", "dish_click", ((StoreItem) items.get(position)).multiStoreItem.multiFlavour.name, 1L);
                    i.putExtra("data", ((StoreItem) items.get(position)).multiStoreItem);
                    activity.startActivityForResult(i, 38);
                }

                break;
            }
        }
    }

    /**
     * Sends updateItem as a payload to notifyItemChanged on the latest section's nested adapter;
     * position is an index in that adapter, and at least one section row must already exist.
     */
    public void refreshItem(int position, Object updateItem) {
        multiFlavourAdapter.notifyItemChanged(position, updateItem);
    }

    /**
     * Each publishResults fires at most one of these: onHasContent when content rows exist, and
     * otherwise, unless loading, onHasStoreItems or onNoData.
     */
    public interface MenuStateListener {
        public void onHasStoreItems();
        public void onNoData();
        public void onHasContent();
    }

}
