/*
 * Lists a dish's ingredient names as plain text rows in a RecyclerView. The adapter keeps the
 * context and list it was given. Each holder inflates a shared text row layout and restyles it in
 * code, and binding only sets the name.
 */
package com.ralrono.productpage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.productpage.model.Ingredient;

import java.util.ArrayList;

public class IngredientAdapter extends RecyclerView.Adapter<IngredientAdapter.IngredientHolder> {
    private ArrayList<Ingredient> ingredients;
    private Context context;

    public IngredientAdapter(Context context, ArrayList<Ingredient> ingredients) {
        this.context = context;
        this.ingredients = ingredients;
    }

    @Override
    public IngredientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IngredientHolder(LayoutInflater.from(context).inflate(R.layout.row_textview, parent, false));
    }

    @Override
    public void onBindViewHolder(IngredientHolder holder, int position) {
        // String.valueOf turns a null name into the text "null" rather than failing.
        holder.labelView.setText(String.valueOf(ingredients.get(position).name));

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return ingredients != null ? ingredients.size() : 0;
    }

    /**
     * Inner rather than static, so it can use the adapter's context for colour and dimension
     * lookups.
     */
    public class IngredientHolder extends RecyclerView.ViewHolder {
        private final TextView labelView;

        public IngredientHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
            // Styling is applied once per created holder, not on every bind: 13sp text, a greyish
            // brown colour, 14dp side padding, 5dp top padding and 2dp bottom padding.
            labelView.setTextSize(13.0f);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.greyish_brown));
            Resources r = context.getResources();
            labelView.setPadding(
                    r.getDimensionPixelSize(R.dimen.padding_14dp),
                    r.getDimensionPixelSize(R.dimen.padding_5dp),
                    r.getDimensionPixelSize(R.dimen.padding_14dp),
                    r.getDimensionPixelSize(R.dimen.padding_2dp)
            );
        }
    }
}
