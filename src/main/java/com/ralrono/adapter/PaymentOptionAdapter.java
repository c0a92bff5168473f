/*
 * Lists payment options from a JSONArray as single-label cards that share one click listener
 * supplied by the caller. createLabelViewHolder styles every row the same way, with a fixed text
 * colour, a forward arrow on the right and equal padding. bindViewHolder shows each option's
 * display_title as HTML and puts the option's JSON on the label's and card's tags so the listener
 * can tell which option was tapped. The option whose title matches the existing comment's case is
 * shown only to users whom a stored preference marks as eligible, and its label can be replaced
 * from preferences.
 */
package com.ralrono.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.R;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.ralrono.viewholder.LabelCardViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for displaying list of payment options.
 *
 */

public class PaymentOptionAdapter extends RecyclerView.Adapter {

    private JSONArray items;
    private View.OnClickListener clickListener;
    private Activity activity;
    /**
     * Pixel size of padding_20dp, read once in the constructor and used on all four sides of every
     * row.
     */
    private int padding;
    private final String logTag = getClass().getSimpleName();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter has a single row type, so every holder is the LabelCardViewHolder built
        // below.
        bindViewHolder((LabelCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelViewHolder(parent, viewType);
    }

    public PaymentOptionAdapter(Activity activity, JSONArray items, View.OnClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = listener;
        padding = this.activity.getResources().getDimensionPixelSize(R.dimen.padding_20dp);
    }

    public LabelCardViewHolder createLabelViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_textview, parent, false);
        LabelCardViewHolder holder = new LabelCardViewHolder(view);
        holder.label.setTextColor(ContextCompat.getColor(activity, R.color.greyish_brown));
        // Puts the forward arrow on the label's right, with 40 as the size argument given to
        // AppUtils2.
        AppUtils2.setRightDrawable(activity, holder.label, R.drawable.forward_orenge, 40);
        holder.label.setPadding(padding, padding, padding, padding);
        return holder;
    }

    public void bindViewHolder(LabelCardViewHolder holder, int position) {
        try {
            // optJSONObject returns null for an entry that is not an object; the optString call on
            // it then throws, and the catch logs the error.
            JSONObject jsonObject = items.optJSONObject(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.label.setText(Html.fromHtml(jsonObject.optString("display_title"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.label.setText(Html.fromHtml(jsonObject.optString("display_title")));
            }
            // The option JSON goes on both views, but only the card gets the click listener.
            holder.label.setTag(jsonObject);
            holder.cardView.setTag(jsonObject);
            // Simpl is only offered to eligible users
            if (jsonObject.optString("title").equalsIgnoreCase("Simpl")) {
                holder.label.setVisibility(View.GONE);
                // Eligibility is read from preferences and is false if it was never stored.
                boolean simplUserEligible = AppPreferences.get(activity).getBoolean("simpl_user_eligible", false);
                if (simplUserEligible) {
                    String paymentTitle = AppPreferences.get(activity).getString("simpl_payment_title", "");
                    if (AppUtils2.isValidText(paymentTitle)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.label.setText(Html.fromHtml(paymentTitle, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            holder.label.setText(Html.fromHtml(paymentTitle));
                        }
                        // Writes the replacement title back into the option JSON, so the click
                        // listener reading the tag sees the same title the user saw.
                        jsonObject.put("display_title", paymentTitle);
                    }
                    holder.label.setVisibility(View.VISIBLE);
                    holder.cardView.setOnClickListener(clickListener);
                } else {
                    // An ineligible user's row stays hidden and gets no click listener here.
                    holder.label.setVisibility(View.GONE);
                }
            } else {
                holder.label.setVisibility(View.VISIBLE);
                // Every other option is always visible and clickable.
                holder.cardView.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null array shows zero rows.
        return items != null ? items.length() : 0;
    }
}
