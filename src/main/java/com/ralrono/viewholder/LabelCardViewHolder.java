/*
 * Holds a RecyclerView row's label text view and card view, both looked up once in the constructor
 * so binding code can use them without repeated findViewById calls.
 */
package com.ralrono.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrono.R;
import com.ralrono.customviews.MyStyleableTextView;

public class LabelCardViewHolder extends RecyclerView.ViewHolder {
    public final MyStyleableTextView label;
    public final View cardView;

    public LabelCardViewHolder(View itemView) {
        super(itemView);
        label = (MyStyleableTextView) itemView.findViewById(R.id.label);
        cardView = itemView.findViewById(R.id.card_view);
    }
}
