/*
 * Lists payment methods as tappable text rows and forwards a tap on a row's card to an
 * OnSimplSelectListener with that row's PaymentMethod. Rows are shown with their HTML display
 * title, except the row where isSimpl() is true, which is visible only when the preferences mark
 * the user eligible and then takes the configured Simpl title if one is set. Eligibility and the
 * title are read from AppPreferences in onCreateViewHolder and kept in each holder, so a
 * preference change reaches only holders created afterwards.
 */
package com.ralrono.payment.adapter;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.payment.model.PaymentMethod;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;

public class SimplAdapter extends RecyclerView.Adapter<SimplAdapter.SimplViewHolder> {


    /**
     * Source of the "simpl_user_eligible" flag, which defaults to false, and the
     * "simpl_payment_title" string.
     */
    private AppPreferences config;
    private ArrayList<PaymentMethod> items;
    private OnSimplSelectListener listener;
    private LayoutInflater inflater;

    public SimplAdapter(ArrayList<PaymentMethod> items, LayoutInflater inflater, OnSimplSelectListener listener, AppPreferences config) {
        this.items = items;
        this.inflater = inflater;
        this.listener = listener;
        this.config = config;

    }

    @Override
    public SimplViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Preferences are read once per holder, not once per bind.
        return new SimplViewHolder(inflater, parent, config.getBoolean("simpl_user_eligible", false),
                config.getString("simpl_payment_title"));
    }

    @Override
    public void onBindViewHolder(SimplViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    class SimplViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private String title;
        private boolean eligible;

        SimplViewHolder(LayoutInflater inflater, ViewGroup parent, boolean eligible, String title) {
            super(inflater.inflate(R.layout.row_textview, parent, false));
            this.eligible = eligible;
            this.title = title;
            label = itemView.findViewById(R.id.label);
            itemView.findViewById(R.id.card_view).setOnClickListener(this);
            // Colour, right-hand arrow drawable and 20dp padding are set once here because they
            // are the same for every row.
            label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.greyish_brown));
            AppUtils2.setRightDrawable(itemView.getContext(), label, R.drawable.forward_orenge, 40);
            int padding20dp =  itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_20dp);
            label.setPadding(padding20dp,padding20dp,padding20dp, padding20dp);
        }

        void bind(PaymentMethod item) {
            // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                this.label.setText(Html.fromHtml(item.displayTitle, Html.FROM_HTML_MODE_COMPACT));
            else
                this.label.setText(Html.fromHtml(item.displayTitle));


            // the Simpl row is shown only to eligible users, with the configured title if there is one
            if (item.isSimpl()) {
                // Hidden first so that an ineligible Simpl row stays hidden even if it reuses a
                // holder that was visible.
                label.setVisibility(View.GONE);

                if (eligible) {
                    // With an empty title the row keeps the item's own displayTitle set above.
                    if (!AppUtils2.isEmptyText((CharSequence) title)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            label.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
                        else
                            label.setText(Html.fromHtml(title));

                        // Writes the configured title into the model, so the listener later
                        // receives the item carrying the text shown on screen.
                        item.displayTitle = title;
                    }
                    label.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.GONE);

                }
            } else {
                // Explicitly shown because a recycled holder may have been hidden while bound to a
                // Simpl row.
                label.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.card_view:
                    if (listener != null) {
                        // A tap during removal yields NO_POSITION (-1); the bounds check skips it
                        // instead of indexing the list.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount())
                            listener.onSimplSelected(items.get(position));
                    }
                    break;
            }
        }
    }

    public interface OnSimplSelectListener {
        void onSimplSelected(PaymentMethod paymentMethod);
    }

}
