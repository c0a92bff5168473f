/*
 * Binds a list of PaymentComponent items to RecyclerView rows. onCreateViewHolder inflates
 * row_payment_component, and onBindViewHolder hands the item at that position to
 * PaymentViewHolder.bind. bind fills the name, value and description from HTML and applies the
 * weight and colour from the item's style. A row click toggles the description, reading the item
 * again from the shared components list by adapter position. Items whose key equals
 * used_wallet_amount, ignoring case, get a hidden row.
 */
package com.ralrono.cart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.cart.model.PaymentComponent;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

public class PaymentComponentAdapter extends RecyclerView.Adapter<PaymentComponentAdapter.PaymentViewHolder> {
    /**
     * Holds the full class name, used as the log tag when colour parsing or a click fails.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Held by reference, not copied. A null list makes getItemCount return 0, so no row is ever
     * bound against it.
     */
    private ArrayList<PaymentComponent> components = null;
    private Context context;

    public PaymentComponentAdapter(Context context, ArrayList<PaymentComponent> components) {
        this.context = context;
        this.components = components;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // gives the inflated root its layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_payment_component, viewGroup, false);
        return new PaymentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        holder.bind(components.get(position));
    }


    @Override
    public int getItemCount() {
        return (components != null ? components.size() : 0);
    }

    /**
     * A non-static inner class, so it can read the adapter's context and components list.
     */
    class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView displayName;
        private TextView value;
        private TextView description;
        private View row;

        PaymentViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rl_name_value_row);
            // The listener is set once per holder, not on each bind, so onClick must look up the
            // current item rather than keep one.
            row.setOnClickListener(this);
            displayName = (TextView) itemView.findViewById(R.id.tv_display_name);
            value = (TextView) itemView.findViewById(R.id.tv_value);
            description = (TextView) itemView.findViewById(R.id.tv_description);
        }

        void bind(PaymentComponent paymentComponent) {
            // key must be non-null or equalsIgnoreCase throws, and "USED_WALLET_AMOUNT" also
            // matches. Only the row is hidden, so the other views keep whatever the last bind gave
            // them.
            if (paymentComponent.key.equalsIgnoreCase("used_wallet_amount")) {
                row.setVisibility(View.GONE);
            } else {
                // Stays empty when neither text is present, so the description is then set to an
                // empty string.
                String descText = "";
                // infoText takes precedence over helpText: with both set, the info icon and
                // infoText are shown. In these two branches the description's visibility is left
                // as it was, and only a row click changes it.
                if (!TextUtils.isEmpty(paymentComponent.infoText)) {
                    descText = paymentComponent.infoText;
                    displayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
                } else if (!TextUtils.isEmpty(paymentComponent.helpText)) {
                    descText = paymentComponent.helpText;
                    displayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question, 0);
                } else {
                    displayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    description.setVisibility(View.GONE);
                }
                // FROM_HTML_MODE_COMPACT needs API 24 (N). Older releases use the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    displayName.setText(Html.fromHtml(paymentComponent.displayName, Html.FROM_HTML_MODE_COMPACT));
                    description.setText(Html.fromHtml(descText, Html.FROM_HTML_MODE_COMPACT));
                    value.setText(Html.fromHtml(paymentComponent.value, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    displayName.setText(Html.fromHtml(paymentComponent.displayName));
                    description.setText(Html.fromHtml(descText));
                    value.setText(Html.fromHtml(paymentComponent.value));
                }

                // style and fontWeight must not be null, because a switch on a null String throws.
                // Matching is case-sensitive, so "Bold" falls to NORMAL.
                switch (paymentComponent.style.fontWeight) {
                    case "bold":
                        displayName.setTypeface(null,Typeface.BOLD);
                        value.setTypeface(null,Typeface.BOLD);
                        break;
                    case "italic":
                        displayName.setTypeface(null,Typeface.ITALIC);
                        value.setTypeface(null,Typeface.ITALIC);
                        break;
                    default:
                        displayName.setTypeface(null,Typeface.NORMAL);
                        value.setTypeface(null,Typeface.NORMAL);
                        break;
                }
                // A null or empty textColor gives both name and value the summary_wallet_color
                // resource.
                if (TextUtils.isEmpty(paymentComponent.style.textColor)) {
                    displayName.setTextColor(ContextCompat.getColor(context, R.color.summary_wallet_color));
                    value.setTextColor(ContextCompat.getColor(context, R.color.summary_wallet_color));
                } else {
                    try {
                        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000"
                        // gives opaque red. "FF0000" without the hash throws
                        // IllegalArgumentException and falls to the default colour below.
                        int color = Color.parseColor(paymentComponent.style.textColor);
                        displayName.setTextColor(color);
                        value.setTextColor(color);
                    } catch (Exception e) {
                        Logger.logException(TAG, String.valueOf(e), e);
                        displayName.setTextColor(ContextCompat.getColor(context, R.color.summary_wallet_color));
                        value.setTextColor(ContextCompat.getColor(context, R.color.summary_wallet_color));
                    }
                }
                // Set for every shown item, so a recycled holder that last displayed
                // used_wallet_amount becomes visible again.
                row.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Only the row view carries this listener, so the single case is the only one that can
            // match.
            switch (view.getId()) {
                case R.id.rl_name_value_row:
                    try {
                        // An open description closes on any click. A closed one opens only if the
                        // item has infoText or helpText, so rows without text never expand.
                        if (description.getVisibility() != View.GONE) {
                            description.setVisibility(View.GONE);
                        } else {
                            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                            // holder is being removed or before layout. get(-1) then throws, and
                            // the catch below logs it.
                            PaymentComponent component = components.get(getAdapterPosition());
                            if (!TextUtils.isEmpty(component.infoText) || !TextUtils.isEmpty(component.helpText)) {
                                description.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, String.valueOf(e),e);
                    }
            }
        }
    }
}
