/*
 * Lists coupons with their code, an optional description, a header above the first row and
 * separators between rows, and reports a tapped coupon to a listener. Rows come from
 * filteredCoupons, which starts empty, so nothing appears until filterCoupons is called. That call
 * runs an Android Filter: performFiltering builds a new list off the UI thread, and publishResults
 * swaps it in on the UI thread and refreshes the whole list.
 */
package com.ralrono.cart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.cart.model.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter {
    private final String logTag = this.getClass().getName();
    private ArrayList<Coupon> coupons = null;
    /**
     * Kept separate from coupons so the shown list can be emptied or replaced without touching the
     * source list.
     */
    private ArrayList<Coupon> filteredCoupons = null;
    private Context context = null;
    private OnCouponSelectedListener listener = null;
    private CouponFilter filter = null;

    public interface OnCouponSelectedListener {
        void onCouponSelected(Coupon item);
    }

    public CouponAdapter(Context context, ArrayList<Coupon> data, OnCouponSelectedListener onCouponSelectedListener) {
        this.coupons = data;
        this.filteredCoupons = new ArrayList<>();
        this.context = context;
        this.listener = onCouponSelectedListener;
        this.filter = new CouponFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCouponViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCouponViewHolder is the only place holders are made.
        bindCouponViewHolder((CouponViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return (filteredCoupons == null ? 0 : filteredCoupons.size());
    }

    public CouponViewHolder createCouponViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    public void bindCouponViewHolder(CouponViewHolder holder, int position) {
        Coupon coupon = filteredCoupons.get(position);
        holder.titleView.setText(coupon.couponCode);
        // An empty or null description collapses the view with GONE, so no blank line remains.
        if (TextUtils.isEmpty(coupon.description)) {
            holder.descriptionView.setText("");
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setText(coupon.description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }
        // Example with 3 coupons: the header shows only on row 0, and separators show on rows 0
        // and 1 but not on row 2.
        if (position == 0) {
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        if (position == filteredCoupons.size() - 1) {
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
    }

    // "clear" empties the list; any other constraint shows all coupons
    private class CouponFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Coupon> newList;
            // The comparison is exact and case-sensitive. Only a value equal to "clear" matches;
            // null or any coupon code copies the whole source list.
            if (constraint != null && constraint.equals("clear")) {
                newList = new ArrayList<>();
                results.values = newList;
                results.count = 0;
            } else {
                // This is a copy, so the shown list is a snapshot: later changes to coupons appear
                // only after another filterCoupons call.
                newList = new ArrayList<>(coupons);
                results.values = newList;
                results.count = coupons.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The reference is replaced on the UI thread and then the adapter is notified, so
            // getItemCount and bind both read one consistent list.
            filteredCoupons = (ArrayList<Coupon>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Filtering is asynchronous, so the shown list has not changed yet when this returns.
     */
    public void filterCoupons(String couponCode) {
        if (filter != null) {
            filter.filter(couponCode);
        }
    }

    class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView, descriptionView;
        private View headerView, separatorView;
        public CouponViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_coupon);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
            headerView = itemView.findViewById(R.id.tv_header);
            separatorView = itemView.findViewById(R.id.view_separator);
            View coupon =itemView.findViewById(R.id.rl_coupon);
            coupon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.rl_coupon:
                    int position = getAdapterPosition();
                    // NO_POSITION is skipped. Otherwise the coupon comes from the filtered list,
                    // which matches what the row shows.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onCouponSelected(filteredCoupons.get(position));
                    }
                    break;
            }
        }
    }
}
