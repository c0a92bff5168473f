/*
 * Row holder whose whole item view is clickable and, when tapped, hides the keyboard for the
 * activity that owns the view.
 */
package com.ralrono.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrono.utils.AppUtils2;

public class ActivityLaunchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ActivityLaunchViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppUtils2.hideKeyboardFromFocus((Activity) v.getContext());
    }
}
