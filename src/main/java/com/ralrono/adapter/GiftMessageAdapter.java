/*
 * Shows preset gift messages in a RecyclerView with single-choice checkboxes. selectedPosition is
 * the only shared state. A tap on a row sets it, then rebinds every row so that only that row's
 * box is checked, then reports the choice to the GiftMessageListener. A tap on the last row
 * reports null in place of its text.
 */
package com.ralrono.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.listener.GiftMessageListener;

import java.util.ArrayList;

public class GiftMessageAdapter extends RecyclerView.Adapter<GiftMessageAdapter.MessageHolder> {

    /**
     * -1 matches no adapter position, so no box starts out checked.
     */
    public int selectedPosition = -1;
    private final GiftMessageListener listener;
    private final ArrayList<String> items;

    public GiftMessageAdapter(ArrayList<String> items, GiftMessageListener gml) {
        this.listener = gml;
        this.items = items;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public MessageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_giftmeal_message, null);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(MessageHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
        // Both branches set the box because recycled holders keep the checked state of the row
        // they last showed.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }


    public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CheckBox checkBox;
        protected TextView textView;

        public MessageHolder(View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.cb_selection);
            textView = (TextView) v.findViewById(R.id.tv_name);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            selectedPosition = getAdapterPosition();
            // Rebinding every row is what clears the box of the previous choice, since bindHolder
            // checks only the row equal to selectedPosition.
            notifyDataSetChanged();
            // the last entry passes no preset message
            if (selectedPosition == items.size() - 1) {
                // With four messages, tapping position 3 passes null, while positions 0 to 2 pass
                // their own text.
                listener.onMessageSelected(null);
            } else {
                listener.onMessageSelected(items.get(selectedPosition));
            }
        }
    }
}
