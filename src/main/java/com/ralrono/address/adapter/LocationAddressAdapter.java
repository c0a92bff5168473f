/*
 * Shows a mixed list in which each Address becomes a tappable address card and every other item
 * becomes a padding row, and reports a tapped Address to a listener. getItemViewType picks the
 * type for each position with an instanceof check, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only the address rows. The items list is held by reference
 * and read again when a card is clicked, so the reported Address is the one at the row's current
 * position.
 */
package com.ralrono.address.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralrono.R;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.viewholder.ActivityLaunchViewHolder;
import com.ralrono.location.model.Address;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

public class LocationAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = getClass().getSimpleName();
    /**
     * Address rows are type 1 and all others are type 2. Both fields are final with constant
     * initializers, which is what lets them serve as switch case labels.
     */
    private final int viewTypeAddress = 1;
    private final int viewTypeOther = viewTypeAddress + 1;
    private LayoutInflater inflater;
    private ArrayList<Object> items;
    private OnLocationAddressClickListener listener;

    public LocationAddressAdapter(Activity context, ArrayList<Object> items, OnLocationAddressClickListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case viewTypeAddress: {
                holder = new LocationAddressViewHolder(inflater.inflate(R.layout.row_location_address_list, parent, false));
                break;
            }
            // Any type other than viewTypeAddress, including the fallback value from
            // getItemViewType, gets the padding layout.
            default: {
                holder = new ActivityLaunchViewHolder(inflater.inflate(R.layout.row_item_padding, parent, false));
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {

            // Checks the item type again before casting, so a non-Address entry at this position
            // is left unbound rather than causing a ClassCastException.
            case viewTypeAddress: {
                Object item = items.get(position);
                if (item instanceof Address) {
                    ((LocationAddressViewHolder) holder).bindAddress((Address) item);
                }
                break;
            }

            // Padding rows carry no data, so there is nothing to bind.
            default: {
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // A null list or an out-of-range position throws here. The error is logged and the base
        // RecyclerView.Adapter value of 0 is used instead, which sends the row to the padding
        // layout.
        try {
            type = items.get(position) instanceof Address ? viewTypeAddress : viewTypeOther;
        } catch (Exception e) {
            // Concatenating with "" turns a null message into the text "null", so the logger
            // always receives a String.
            Logger.error(logTag, "" + e.getMessage(), e);
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface OnLocationAddressClickListener {

        void onAddressSelected(Address address);

    }

    public class LocationAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final MyStyleableTextView titleView, addressView;
        private final ImageButton iconView;
        private final View cardView;

        public LocationAddressViewHolder(View itemView) {
            super(itemView);
            titleView = (MyStyleableTextView) itemView.findViewById(R.id.tv_title);
            addressView = (MyStyleableTextView) itemView.findViewById(R.id.tv_address);
            iconView = (ImageButton) itemView.findViewById(R.id.icon);
            cardView = itemView.findViewById(R.id.card_address);
            // Only the card listens for clicks, so taps elsewhere in the row do nothing.
            cardView.setOnClickListener(this);

            // The styles are applied once per holder because every address row uses the same two,
            // and bindAddress never changes them.
            titleView.setTextAppearance(itemView.getContext(), R.style.TextAppearance_AddressBook_Address_Type);
            addressView.setTextAppearance(itemView.getContext(), R.style.TextAppearance_AddressBook_Address);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time and range-checked, for the same reason as in
            // AddressAdapter's rows.
            final int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            switch (v.getId()) {
                case R.id.card_address: {
                    Object o = items.get(position);
                    // The tap is ignored when the listener is null or the item is not an Address.
                    if (listener != null && o instanceof Address) {
                        listener.onAddressSelected((Address) o);
                    }
                    break;
                }
            }
        }

        void bindAddress(Address address) {
            titleView.setText(address.addressDetails.title);
            addressView.setText(address.addressDetails.address);
            // The title chooses the icon without regard to case: "Home" or "HOME" gets the home
            // icon, "Work" gets the work icon, and any other title gets the common icon.
            if (address.addressDetails.title.equalsIgnoreCase("home")) {
                iconView.setImageResource(R.drawable.ic_address_home);
            } else if (address.addressDetails.title.equalsIgnoreCase("work")) {
                iconView.setImageResource(R.drawable.ic_address_work);
            } else {
                iconView.setImageResource(R.drawable.address_type_common);
            }
        }
    }
}
