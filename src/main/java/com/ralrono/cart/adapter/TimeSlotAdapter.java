/*
 * Lists delivery time slots as centred labels built from each slot's start and end times, and
 * reports a tapped slot to a listener. It reuses the generic row_textview layout. The click is
 * attached to the card_view inside that row, and the label's gravity is set in code on each bind.
 */
package com.ralrono.cart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.cart.model.TimeSlot;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and read directly, so a changed list shows once the caller notifies the
     * adapter.
     */
    private ArrayList<TimeSlot> slots;
    private OnTimeSlotSelectedListener listener;

    public interface OnTimeSlotSelectedListener {
        void onTimeSlotSelected(TimeSlot item);
    }

    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> data, OnTimeSlotSelectedListener onTimeSlotSelectedListener) {
        this.inflater = LayoutInflater.from(context);
        this.slots = data;
        this.listener = onTimeSlotSelectedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimeSlotViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimeSlotViewHolder((TimeSlotViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return slots != null ? slots.size() : 0;
    }

    public TimeSlotViewHolder createTimeSlotViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_textview, parent, false);
        return new TimeSlotViewHolder(view);
    }

    public void bindTimeSlotViewHolder(TimeSlotViewHolder holder, int position) {
        holder.bind(slots.get(position));

    }

    class TimeSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Initialized after super(itemView) has set itemView, which is why this lookup works as a
         * field initializer.
         */
        private TextView labelView = (TextView) itemView.findViewById(R.id.label);

        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.card_view).setOnClickListener(this);
        }

        void bind(TimeSlot item) {
            // Gravity comes from code, not from the shared row_textview layout, which
            // CartItemAdapter also inflates for its label rows.
            labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            labelView.setText(itemView.getContext().getString(R.string.lbl_delivery_time_slot_formatted_text, item.deliveryTimeFrom, item.deliveryTimeTo));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.card_view:
                    if (listener != null) {
                        // Checked only when a listener exists. Taps on a row without a valid
                        // position, such as NO_POSITION (-1) during removal, are dropped.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount()) {
                            listener.onTimeSlotSelected(slots.get(position));
                        }
                    }
                    break;
            }
        }
    }
}
