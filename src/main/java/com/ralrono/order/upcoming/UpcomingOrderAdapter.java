/*
 * Binds UpcomingOrder objects to order cards in a RecyclerView, with one row layout and one card
 * per order. The adapter keeps the list it is given rather than copying it. Each card shows the
 * delivery date, number, status, time slot, address, payment mode and amount. The track button
 * reports its row position to the listener, which also supplies the Context used to format the
 * amount.
 */
package com.ralrono.order.upcoming;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.order.model.DeliveryAddress;
import com.ralrono.order.model.UpcomingOrder;
import com.ralrono.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UpcomingOrderAdapter extends RecyclerView.Adapter {
    private final String tag = getClass().getSimpleName();
    /**
     * Replaced by the list passed to the constructor; a null list is allowed and shows no rows.
     */
    private ArrayList<UpcomingOrder> orders = new ArrayList<UpcomingOrder>();
    /**
     * Delivery dates come in as year-month-day and are shown as day and short month name in US
     * locale.
     */
    private final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM", Locale.US);
    private OnTrackOrderListener listener = null;

    public UpcomingOrderAdapter(OnTrackOrderListener listener,ArrayList<UpcomingOrder> orders) {
        this.listener = listener;
        this.orders = orders;
    }

    @Override
    public UpcomingOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrder((UpcomingOrderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return (orders != null)? orders.size() : 0;
    }

    class UpcomingOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView dateText;
        private final TextView orderNoText;
        private final TextView statusText;
        private final TextView timeSlotText;
        private final TextView addressText;
        private final TextView paymentModeText;
        private final TextView amountText;
        private final TextView trackOrderButton;
        private final TextView timeSlotLabel;

        private UpcomingOrderViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            orderNoText = (TextView) itemView.findViewById(R.id.tv_order_no);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            timeSlotText = (TextView) itemView.findViewById(R.id.tv_time_slot);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            paymentModeText = (TextView) itemView.findViewById(R.id.tv_payment_mode);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            trackOrderButton = (TextView) itemView.findViewById(R.id.tv_track_order);
            timeSlotLabel = (TextView) itemView.findViewById(R.id.lbl_time_slot);

            trackOrderButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_track_order:
                    if (listener != null) {
                        // getAdapterPosition returns -1 while a row is being removed, and the
                        // listener receives that value unchanged.
                        listener.onTrackOrderClick(getAdapterPosition());
                    }
                    break;
            }
        }
    }

    public UpcomingOrderViewHolder createOrderViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_upcoming_order_history, parent, false);
        return new UpcomingOrderViewHolder(view);
    }

    /**
     * The date and address have their own try blocks, so a bad value there leaves only that field
     * unset. Any other failure ends the bind and skips the fields after it.
     */
    public void bindOrder(UpcomingOrderViewHolder holder, int position) {
        try {
            UpcomingOrderViewHolder viewHolder = holder;
            UpcomingOrder order = orders.get(position);
            try {
                viewHolder.dateText.setText(displayFormat.format(inputFormat.parse(order.deliveryDate)));
            } catch (Exception e) {
                Logger.logException(tag, String.valueOf(e.getMessage()), e);
            }
            viewHolder.orderNoText.setText(order.id);
            // A null status throws here, and the outer catch then skips the time slot, address,
            // payment and amount.
            viewHolder.statusText.setText(order.orderStatus.toUpperCase());
            viewHolder.timeSlotText.setText(order.timeSlot);
            viewHolder.timeSlotLabel.setText(order.timeSlotTitle);
            try {
                DeliveryAddress deliveryAddress = order.address;
                // Address, landmark and city each get their own line, and city and pin code are
                // joined with " - "; a null part appears as the text null.
                String address = deliveryAddress.address + "\n" + deliveryAddress.landmark + "\n" + deliveryAddress.city
                        + " - " + deliveryAddress.pinCode;
                viewHolder.addressText.setText(address);
            } catch (Exception e) {
                Logger.logException(tag, String.valueOf(e.getMessage()), e);
            }
            // Android N and later use the flag form of fromHtml, while older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.paymentModeText.setText(Html.fromHtml(order.paymentMode, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
            } else {
                viewHolder.paymentModeText.setText(Html.fromHtml(order.paymentMode));
            }
            // The rs_text string is a format filled with totalAmount; a null listener makes this
            // throw, so the amount stays unset.
            viewHolder.amountText.setText(String.format(listener.getContext().getString(R.string.rs_text), order.totalAmount));
        } catch (Exception e) {
            Logger.logException(tag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Reports track clicks and supplies the Context the adapter needs for string resources.
     */
    public interface OnTrackOrderListener {
        void onTrackOrderClick(int position);
        Context getContext();
    }
}
