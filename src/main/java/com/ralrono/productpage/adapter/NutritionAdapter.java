/*
 * Renders nutrition name/value pairs as rows, with the first row styled as a heading. Each holder
 * records the name view's colours and typeface from the layout when it is created. Every bind
 * first restores those defaults and shows the divider, then applies the styling for its position.
 * This keeps a recycled holder from carrying the heading look into an ordinary row.
 */
package com.ralrono.productpage.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.R;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.productpage.model.Nutrition;

import java.util.ArrayList;

public class NutritionAdapter extends RecyclerView.Adapter<NutritionAdapter.NutritionHolder> {
    private ArrayList<Nutrition> nutritions;
    private Context context;

    public NutritionAdapter(Context context, ArrayList<Nutrition> nutritions) {
        this.context = context;
        this.nutritions = nutritions;
    }

    @Override
    public NutritionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NutritionHolder(LayoutInflater.from(context).inflate(R.layout.row_nutrition, parent, false));
    }

    @Override
    public void onBindViewHolder(NutritionHolder holder, int position) {

        // Reset first because holders are reused across positions. Without it, a row bound after
        // serving as position 0 would keep the heading colour, the heading font and the hidden
        // divider.
        holder.divider.setVisibility(View.VISIBLE);
        holder.nameView.setTextColor(holder.defaultNameColors);
        holder.nameView.setTypeface(holder.defaultNameTypeface);

        // The first row is styled as a header; first and last rows have no divider
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.cart_gray_dark));
            holder.nameView.loadFont(context, context.getString(R.string.font_avenir_medium));
        } else if (position + 1 >= getItemCount()) {
            holder.divider.setVisibility(View.GONE);
        }

        Nutrition nut = nutritions.get(position);
        holder.nameView.setText(nut.name);
        holder.valueView.setText(nut.value);
    }

    @Override
    public int getItemCount() {
        return nutritions != null ? nutritions.size() : 0;
    }

    class NutritionHolder extends RecyclerView.ViewHolder {
        private final MyStyleableTextView nameView;
        private final MyStyleableTextView valueView;
        private final View divider;
        /**
         * Captured from the inflated layout so onBindViewHolder can undo the heading styling.
         */
        private final ColorStateList defaultNameColors;
        private final Typeface defaultNameTypeface;

        public NutritionHolder(View itemView) {
            super(itemView);
            nameView = (MyStyleableTextView) itemView.findViewById(R.id.tv_name);
            valueView = (MyStyleableTextView) itemView.findViewById(R.id.tv_value);
            divider = itemView.findViewById(R.id.divider);
            defaultNameColors = nameView.getTextColors();
            defaultNameTypeface = nameView.getTypeface();
        }
    }
}
