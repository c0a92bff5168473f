/*
 * Shows a dish's reviews as rows, each with a star rating, the review text and a "name, date"
 * line. Both texts are parsed as HTML, so any markup in them is rendered rather than shown
 * literally. The review list is fixed when the adapter is constructed.
 */
package com.ralrono.productpage.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.productpage.model.DishReview;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> implements View.OnClickListener {
    private final String tag = this.getClass().getSimpleName();
    private final ArrayList<DishReview> reviews;
    private final Context context;

    public ReviewAdapter(Context context, ArrayList<DishReview> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(context).inflate(R.layout.row_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        DishReview currentReview = reviews.get(position);
        // The user line is joined as "name, date" before parsing, so it goes through the same HTML
        // rendering as the review.
        String userDetails = currentReview.userName + ", " + currentReview.reviewDate;

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.reviewText.setText(Html.fromHtml(currentReview.review, Html.FROM_HTML_MODE_COMPACT));
            holder.userNameText.setText(Html.fromHtml(userDetails, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.reviewText.setText(Html.fromHtml(currentReview.review));
            holder.userNameText.setText(Html.fromHtml(userDetails));
        }
        // The rating is set on every bind, so a recycled row never keeps a previous review's
        // stars.
        holder.ratingBar.setRating(currentReview.rating);

        // No separator after the last review
        if (position + 1 == reviews.size()) {
            holder.separator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return reviews != null ? reviews.size() : 0;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches the row's rating bar, both text views and the separator so that binding does no view
     * lookups.
     */
    public class ReviewHolder extends RecyclerView.ViewHolder {
        private final RatingBar ratingBar;
        private final TextView reviewText;
        private final TextView userNameText;
        private final View separator;

        public ReviewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_Bar);
            reviewText = (TextView) itemView.findViewById(R.id.tvReview);
            userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
            separator = itemView.findViewById(R.id.item_separator);
        }
    }
}
