/*
 * Shows a JSONArray of point packs in a RecyclerView, one row per element with its brownie_points
 * and price. Each row's layout carries the whole item as a JSON string tag and uses the click
 * listener supplied by the caller. That listener can therefore read the chosen pack back from the
 * tag. refresh only triggers a full rebind of the array reference the adapter was given.
 */
package com.ralrono.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolaMoneyAdapter extends RecyclerView.Adapter<HolaMoneyAdapter.HolaMoneyHolder> {
    private final String tag = getClass().getName();
    private Activity activity;
    private JSONArray items;
    private View.OnClickListener clickListener;

    public HolaMoneyAdapter(Activity activity, JSONArray items, View.OnClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public HolaMoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolaMoneyHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public HolaMoneyHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hola_money, parent, false);
        return new HolaMoneyHolder(view);
    }

    @Override
    public void onBindViewHolder(HolaMoneyHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(HolaMoneyHolder holder, int position) {
        if (items != null) {
            JSONObject item = items.optJSONObject(position);
            // optInt yields 0 for a missing key, so the row reads "0 points"; a value of 250 reads
            // "250 points".
            holder.pointsView.setText(item.optInt("brownie_points") + " points");
            // The price follows the rs string resource with no separator, so a price of 99 shows
            // as that prefix directly followed by 99.
            holder.priceView.setText(this.activity.getResources().getString(R.string.rs) + item.optInt("price"));
            // The tag string is how the single shared listener tells which pack was tapped.
            holder.rowLayout.setTag(item.toString());
            holder.rowLayout.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null array yields no rows, so bindHolder is not called for it.
        return items != null ? items.length() : 0;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public class HolaMoneyHolder extends RecyclerView.ViewHolder {

        private final TextView pointsView;
        private final TextView priceView;
        private final LinearLayout rowLayout;

        public HolaMoneyHolder(View v) {
            super(v);

            pointsView = (TextView) v.findViewById(R.id.browine_points);
            priceView = (TextView) v.findViewById(R.id.price);
            rowLayout = (LinearLayout) v.findViewById(R.id.hola_money_row);
        }

    }
}
