/*
 * Shows a list of companies in a RecyclerView and narrows it to names that start with typed text.
 * The adapter keeps two lists: the full list handed in by the caller and a separate visible list.
 * Binding, counting and clicks all read the visible list, while CompanyFilter reads the full list
 * and replaces the visible list's contents when results are published. A tap on a row's card
 * reports the company at that visible position to the OnCompanyClickListener.
 */
package com.ralrono.corporate.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.ralrono.R;
import com.ralrono.corporate.model.Company;
import com.ralrono.customviews.MyStyleableTextView;

import java.util.ArrayList;
import java.util.Collection;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> {
    private LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy, so later changes to it show up in the next
     * filter run.
     */
    private ArrayList<Company> companies;
    /**
     * Starts as a copy of companies, so clearing it in publishResults never empties the full list.
     */
    private ArrayList<Company> visibleCompanies;
    private CompanyAdapter.OnCompanyClickListener listener;
    private CompanyFilter filter = new CompanyFilter();

    public CompanyAdapter(Activity activity, ArrayList<Company> items, CompanyAdapter.OnCompanyClickListener listener) {
        inflater = LayoutInflater.from(activity);
        this.companies = items;
        this.visibleCompanies = new ArrayList<>(this.companies);
        this.listener = listener;
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CompanyViewHolder(this.inflater, parent);
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        // The position indexes the filtered list: after filtering by "ac", position 0 is the first
        // company whose name starts with "ac".
        holder.bind(visibleCompanies.get(position));
    }

    @Override
    public int getItemCount() {
        return this.visibleCompanies != null ? this.visibleCompanies.size() : 0;
    }

    public Filter getFilter() {
        return filter;
    }

    class CompanyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MyStyleableTextView label;
        private View cardView;

        CompanyViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.row_textview, parent, false));
            this.label = (MyStyleableTextView) itemView.findViewById(R.id.label);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.cardView.setOnClickListener(this);
        }

        void bind(Company company) {
            this.label.setText(company.name);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the adapter is mid-update, and the upper bound
            // check covers a row tapped just as the list shrank.
            int position = getAdapterPosition();
            if (position < 0 || position >= CompanyAdapter.this.getItemCount()) {
                return;
            }

            switch (v.getId()) {
                case R.id.card_view:
                    if (CompanyAdapter.this.listener != null) {
                        CompanyAdapter.this.listener.onCompanySelected(visibleCompanies.get(position));
                    }
                    break;
                default:
                    // NOOP
            }
        }
    }

    public interface OnCompanyClickListener {
        void onCompanySelected(Company company);
    }

    private class CompanyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint == null || constraint.length() == 0) {
                results.count = companies.size();
                // The full list goes out as is; publishResults copies its items into
                // visibleCompanies rather than sharing the list.
                results.values = companies;
            } else {
                // Case-insensitive prefix match on the company name
                ArrayList<Company> filteredResults = new ArrayList<>();
                for (Company artist : companies) {
                    // Both sides are lowercased in the default locale, so "Ac" matches "acme" and
                    // "ACORN" but not "Bac".
                    if (artist.name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filteredResults.add(artist);
                    }
                }
                results.values = filteredResults;
                results.count = filteredResults.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, which the Filter base class runs on a
            // worker thread. The clear before addAll keeps old matches from piling up.
            visibleCompanies.clear();
            visibleCompanies.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    }
}
