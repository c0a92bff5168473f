/*
 * Inflates the gift-meal header and, when a URL is given, loads it into the header image through
 * an injected Picasso; the caller attaches the view returned by getHeaderView.
 */
package com.ralrono.giftmeal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

public class GiftHeaderView {

    private View headerView;

    Picasso picasso;

    public GiftHeaderView(Context context, String url) {

        // Injection must come before the load below, since this is the only place picasso is set.
        RalronoApp.getInstance().getAppComponent().inject(this);
        headerView = LayoutInflater.from(context).inflate(R.layout.header_gift_a_meal, null);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.gm_header_image_iv);

        // A URL that valueOrNA turns into "NA", in any letter case, leaves the image view as
        // inflated.
        if (!AppUtils2.valueOrNA(url).equalsIgnoreCase("NA")) {
            picasso.load(url).into(imageView);
        }
    }

    public View getHeaderView() {
        return headerView;
    }
}
