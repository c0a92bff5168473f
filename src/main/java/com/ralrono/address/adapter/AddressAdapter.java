/*
 * Shows saved addresses in a RecyclerView, one row per Address, and passes edit and delete taps to
 * a listener the caller supplies. The adapter keeps the caller's list by reference, so the row
 * count and the Address each tap reports both follow that list. onCreateViewHolder and
 * onBindViewHolder hand off to public helpers that inflate a row and fill it from the Address at a
 * position. Each holder looks up its position when it is clicked, not when it is bound.
 */
package com.ralrono.address.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.location.model.Address;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Held by reference rather than copied; a null list gives zero rows instead of failing.
     */
    private ArrayList<Address> addresses;
    private OnAddressActionListener listener;

    public AddressAdapter(Activity activity, ArrayList<Address> addresses, OnAddressActionListener listener) {
        inflater = LayoutInflater.from(activity);
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAddressViewHolder makes an AddressViewHolder for every view
        // type.
        bindViewHolder((AddressViewHolder) holder, position);
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(inflater, parent);
    }

    public void bindViewHolder(AddressViewHolder holder, int position) {
        holder.bindAddress(addresses.get(position));
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }

    public interface OnAddressActionListener {

        void onEditAddress(Address address);

        void onDeleteAddress(Address address);
    }

    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These lookups are field initializers, and Java runs them after the super(...) call in
         * the constructor, so itemView is already the inflated row when they run.
         */
        private TextView nameView = (TextView) itemView.findViewById(R.id.address_name);
        private TextView addressView = (TextView) itemView.findViewById(R.id.address_text);
        private TextView nearAddressView = (TextView) itemView.findViewById(R.id.address_near_text);
        private TextView mobileView = (TextView) itemView.findViewById(R.id.address_mobile_no_text);
        private TextView zipCodeView = (TextView) itemView.findViewById(R.id.zip_code);

        private TextView editButton = (TextView) itemView.findViewById(R.id.edit_address);
        private TextView deleteButton = (TextView) itemView.findViewById(R.id.delete_address);

        private RelativeLayout subLocalityContainer = (RelativeLayout) itemView.findViewById(R.id.subLocalityContainer);
        private TextView subLocalityView = (TextView) itemView.findViewById(R.id.sub_locality_text);

        AddressViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
            super(inflater.inflate(R.layout.row_user_address_info, viewGroup, false));
        }

        void bindAddress(Address address) {
            nameView.setText(address.addressDetails.title);
            // Joins the locality name and pin code with a hyphen; for example, name "Central" and
            // pinCode "110001" show as "Central-110001".
            zipCodeView.setText(address.locality.name + "-" + address.locality.pinCode);
            addressView.setText(address.addressDetails.address);
            nearAddressView.setText(address.addressDetails.landmark);
            mobileView.setText(address.addressDetails.mobile);
            // Both buttons share this holder as their click listener, and onClick tells them apart
            // by view id.
            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);

            // The sub-locality row is hidden when subArea, with "" as its default, is empty, and
            // is filled and shown otherwise. Both branches set the visibility because a recycled
            // row may still have the previous address's state.
            if (AppUtils2.valueOrDefault(address.addressDetails.subArea, "").isEmpty()) {
                subLocalityContainer.setVisibility(View.GONE);
            } else {
                subLocalityView.setText(address.addressDetails.subArea);
                subLocalityContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Reading the position at click time keeps the Address matched to the row after items
            // move. The bounds check drops clicks from rows with no valid position (a negative
            // value) and positions past the end of a shortened list.
            final int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            switch (v.getId()) {
                case R.id.edit_address:
                    listener.onEditAddress(addresses.get(position));
                    break;
                case R.id.delete_address:
                    listener.onDeleteAddress(addresses.get(position));
                    break;
            }
        }
    }
}
