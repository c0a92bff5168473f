/*
 * Shows a mixed list of RecentDishSearch entries, in which each entry's limit field decides what
 * kind of row it becomes: recent-searches header, results header, dish row or empty-results card.
 * getItemViewType returns that value and onCreateViewHolder inflates and styles the matching
 * holder. onBindViewHolder fills in data only for dish rows, because the headers and the empty
 * card set their fixed text when they are created. Tapping a dish row passes its entry to an
 * ItemClickListener.
 */
package com.ralrono.dailymenu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.dailymenu.model.RecentDishSearch;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = SearchResultsAdapter.class.getSimpleName();

    /**
     * These view-type codes are matched against RecentDishSearch.limit, so each entry must carry
     * one of these four values to get the intended row.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_EMPTY = 3;
    private final int TYPE_RECENT_HEADER = 4;

    /**
     * Kept as passed in; a null list counts as zero rows.
     */
    private ArrayList<RecentDishSearch> items = null;
    private ItemClickListener listener = null;

    private Context context;

    public SearchResultsAdapter(Context context, ArrayList<RecentDishSearch> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Any other type value falls to the default branch and gets the dish-row layout, the same
        // as TYPE_ITEM.
        switch (viewType) {
            case TYPE_ITEM:
                holder = new ListItemViewHolder(inflater.inflate(R.layout.row_place, parent, false));
                break;
            case TYPE_HEADER:
                holder = new ResultsHeaderViewHolder(inflater.inflate(R.layout.row_textview, parent, false));
                break;
            case TYPE_EMPTY:
                holder = new EmptyResultsViewHolder(inflater.inflate(R.layout.row_textview, parent, false));
                break;
            case TYPE_RECENT_HEADER:
                holder = new RecentHeaderViewHolder(inflater.inflate(R.layout.row_category, parent, false));
                break;
            default:
                holder = new ListItemViewHolder(inflater.inflate(R.layout.row_place, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is fetched for every row, though only dish rows read it.
        RecentDishSearch item = items.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                ListItemViewHolder itemHolder = (ListItemViewHolder) holder;
                // Only a non-null foodType that is not exactly "veg" shows the non-veg icon. For
                // example, "egg" or "Veg" gives non_veg because equals is case-sensitive, while
                // null or "veg" gives veg.
                if (item.foodType != null && !item.foodType.equals("veg")) {
                    itemHolder.iconImage.setImageResource(R.drawable.non_veg);
                } else {
                    itemHolder.iconImage.setImageResource(R.drawable.veg);
                }
                // String.valueOf turns a null name into the text "null" instead of throwing.
                itemHolder.nameText.setText(String.valueOf(item.name));
                break;
            // Header, recent-header and empty rows keep the text set in their constructors, so
            // nothing is bound for them here.
            case TYPE_HEADER:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When there are entries, the row type is the entry's limit; for example, an entry with
        // limit 4 becomes the recent-searches header. The super fallback, which returns 0, is
        // reached only when the list is empty.
        if (getItemCount() > 0) {
            RecentDishSearch item = items.get(position);
            return item.limit;
        }

        return super.getItemViewType(position);
    }

    /**
     * Turns a row_category title into the fixed "my recent searches" header, swapping only the
     * left padding for padding_21dp and keeping the other three sides.
     */
    private class RecentHeaderViewHolder extends RecyclerView.ViewHolder {
        MyStyleableTextView headerText;

        RecentHeaderViewHolder(View v) {
            super(v);

            headerText = (MyStyleableTextView) v.findViewById(R.id.tvTile);
            headerText.setTextAppearance(context, R.style.TextAppearance_Details_Header);
            headerText.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_21dp), headerText.getPaddingTop(), headerText.getPaddingRight(), headerText.getPaddingBottom());
            headerText.loadFontRes(context, R.string.font_avenir_black);
            headerText.setText(R.string.lbl_my_recent_searches);
        }
    }

    /**
     * A fixed "search results" label with its own colour, font and padding of padding_22dp on the
     * sides and padding_12dp above and below.
     */
    private class ResultsHeaderViewHolder extends RecyclerView.ViewHolder {

        MyStyleableTextView labelText;

        ResultsHeaderViewHolder(View v) {
            super(v);

            labelText = (MyStyleableTextView) v.findViewById(R.id.label);
            labelText.setTextColor(ContextCompat.getColor(context, R.color.greyish_brown));
            labelText.loadFont(context, context.getString(R.string.font_avenir_medium));
            int paddingV = context.getResources().getDimensionPixelSize(R.dimen.padding_12dp);
            int paddingH = context.getResources().getDimensionPixelSize(R.dimen.padding_22dp);
            labelText.setPadding(paddingH, paddingV, paddingH, paddingV);
            labelText.setText(R.string.lbl_search_results);
        }
    }

    private class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView iconImage;

        ListItemViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.listName);
            // setTextSize(float) takes scaled sp units, so the name is shown at 13sp.
            nameText.setTextSize(13F);
            iconImage = (ImageView) v.findViewById(R.id.ivIcon);

            // The cast requires ivIcon's parent in row_place to be a LinearLayout, or building the
            // holder throws ClassCastException. The params are changed and then set back so the
            // new layout takes effect.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
            params.width = context.getResources().getDimensionPixelSize(R.dimen.padding_14dp);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.padding_14dp);
            // The icon is pinned to the top of the row so it lines up with the first line of a
            // name that wraps.
            params.gravity = Gravity.TOP;
            params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.padding_14dp),
                    context.getResources().getDimensionPixelSize(R.dimen.padding_3dp),
                    context.getResources().getDimensionPixelSize(R.dimen.padding_5dp), 0);
            iconImage.setLayoutParams(params);

            // The whole row is clickable, not just the name text.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored. An exception thrown while handling the tap is
            // logged instead of passed on, so a failing callback does not crash the list.
            if (listener != null) {
                try {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= getItemCount()) return;
                    listener.onItemClick(items.get(getAdapterPosition()));
                } catch (Exception e) {
                    Logger.logError(TAG, String.valueOf(e), e);
                }
            }
        }
    }

    /**
     * Reuses row_textview but shows it as a white, raised card with centred colorPrimary text
     * saying there are no results.
     */
    private class EmptyResultsViewHolder extends RecyclerView.ViewHolder {

        MyStyleableTextView emptyText;

        EmptyResultsViewHolder(View v) {
            super(v);
            CardView cardView = (CardView) v.findViewById(R.id.card_view);
            // The new params make the card fill the width and wrap its height, with padding_16dp
            // margins on the left, top and right and none below.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dimen16 = context.getResources().getDimensionPixelSize(R.dimen.padding_16dp);
            layoutParams.setMargins(dimen16, dimen16, dimen16, 0);
            cardView.setLayoutParams(layoutParams);

            cardView.setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.padding_2dp));
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));

            emptyText = (MyStyleableTextView) v.findViewById(R.id.label);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            emptyText.loadFont(context, context.getString(R.string.font_avenir_medium));

            int paddingV = context.getResources().getDimensionPixelSize(R.dimen.padding_12dp);
            int paddingH = dimen16;
            emptyText.setPadding(paddingH, paddingV, paddingH, paddingV);
            emptyText.setText(R.string.lbl_search_results_empty);
        }
    }

    /**
     * Receives the RecentDishSearch entry of the tapped dish row.
     */
    public interface ItemClickListener {
        void onItemClick(RecentDishSearch item);
    }
}
