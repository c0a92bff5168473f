/*
 * Shows one row per cash-on-delivery exact-change option, each with a description built from the
 * option's cash-back points and available cash plus a checkbox mirroring its isSelected flag, and
 * reports row taps to an OnCodSelectListener. The adapter never flips isSelected itself, so a tap
 * changes the checkbox only once the listener updates the model and the list is rebound.
 */
package com.ralrono.payment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.payment.model.CodExactChangeOption;

import java.util.ArrayList;

public class CodAdapter extends RecyclerView.Adapter<CodAdapter.CodViewHolder> {


    /**
     * Backing list read on every bind and click; a null list counts as zero rows in getItemCount.
     */
    private ArrayList<CodExactChangeOption> options;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnCodSelectListener listener;

    public CodAdapter(ArrayList<CodExactChangeOption> options, OnCodSelectListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public CodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CodViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(CodViewHolder holder, int position) {
        holder.bind(this.options.get(position));
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    class CodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView description;
        private CheckBox checkBox;
        private View divider;
        private View rowLayout;

        CodViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_single_choice, parent, false));
            checkBox = itemView.findViewById(R.id.cb_selection);
            description = itemView.findViewById(R.id.tvDiscription);
            rowLayout = itemView.findViewById(R.id.row_layout);
            // The click target is the row layout, not the checkbox, so onClick switches on that
            // id.
            rowLayout.setOnClickListener(this);
            divider = itemView.findViewById(R.id.line);
        }

        void bind(CodExactChangeOption option) {
            // The string resource is formatted with points first and cash second, so its
            // placeholders must follow that order.
            description.setText(itemView.getContext().getString(R.string.cod_option_description, option.cashBackPoints, option.availableCash));
            checkBox.setChecked(option.isSelected);

            // no divider below the last row
            if (getAdapterPosition() == getItemCount() - 1) {
                divider.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.row_layout:
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or before layout, so the range check below discards
                        // such taps.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount())
                            listener.onOptionSelected(options.get(position));
                    }
                    break;
            }
        }
    }

    public interface OnCodSelectListener {
        void onOptionSelected(CodExactChangeOption option);
    }

}
