/*
 * Pages through a list of banner JSON objects, inflating one image page per banner and loading the
 * banner's url into it with the injected Picasso. The constructor's inject(this) call must set
 * picasso before any page is instantiated. On clickable adapters each page stores its position as
 * its view tag. onClick uses that tag to find the banner, sends tracking events for it and passes
 * it to the host activity, so the activity given must then be a HomeActivity.
 */
package com.ralrono.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
    Picasso picasso;
    private LayoutInflater inflater;
    Activity activity;
    ArrayList<JSONObject> items;
    private boolean clickable;

    public BannerPagerAdapter(Activity activity, ArrayList<JSONObject> items, boolean clickable) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.clickable = clickable;
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so a reference comparison
        // identifies the page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.inflater.inflate(R.layout.layout_banner_image, container, false);

        // the image view
        ImageView wallet_image = (ImageView) view.findViewById(R.id.wallet_image);

        // the current Banner
        JSONObject banner = items.get(position);
        // Banners whose url fails the validity check get no image request and show an empty image
        // view.
        if (AppUtils2.isValidText(banner.optString("url")))
            picasso.load(banner.optString("url")).into(wallet_image);

        // Clickable banners use the half-width layout and get the listener, while others are sized
        // square and ignore taps.
        if (clickable) {
            view.setTag(position);
            view.setOnClickListener(this);
            AppUtils2.applyHalfWidthLayout(wallet_image, activity);
        } else {
            AppUtils2.applySquareLayout(wallet_image, activity);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Only clickable pages get this listener, and each of them carries its Integer position as
        // the tag, so the cast holds here.
        int position = (Integer) v.getTag();
        JSONObject item = this.items.get(position);
        RalronoApp.getInstance().trackEvent("Daily Menu Banner", "Banner", "banner_click", item.optString("name"), 21L);
        ((HomeActivity) this.activity).onBannerClicked(item);

		/*Banner Daily Menu*/
        Map<String, Object> additionalData = new HashMap<String, Object>();
        additionalData.put("banner_name", item.optString("name"));
        RalronoApp.getInstance().trackWebEngageEvent("", "Banner Daily Menu", additionalData);
    }
}
