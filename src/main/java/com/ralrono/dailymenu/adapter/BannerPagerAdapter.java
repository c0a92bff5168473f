/*
 * Shows a swipeable row of banner images, one page per Banner, and reports taps on them.
 * instantiateItem inflates a page, loads the banner's url through Picasso when the text is valid,
 * and tags the page with its position. onClick reads that tag back to find the Banner, passes it
 * to the listener and sends two tracking events. Each page view is itself the key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.ralrono.dailymenu.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.dailymenu.model.Banner;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter implements OnClickListener {

	private OnBannerClickListener listener = null;
	private ArrayList<Banner> mItems = null;
	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	private Picasso mPicasso = null;

	public BannerPagerAdapter(ArrayList<Banner> items, OnBannerClickListener listener, Picasso picasso, Activity activity) {
		this.mItems = items;
		this.listener = listener;
		mPicasso = picasso;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager shows nothing instead of failing.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layout = mInflater.inflate(R.layout.layout_banner_image, container, false);
		ImageView wallet = (ImageView) layout.findViewById(R.id.wallet_image);
		Banner imageHolder = mItems.get(position);

		// A page whose url is not valid text keeps whatever image the layout itself supplies.
		if (AppUtils2.isValidText(imageHolder.url)) {
			mPicasso.load(imageHolder.url).into(wallet);
		}

		// The page position is read back from the tag in onClick
		layout.setTag(position);
		layout.setOnClickListener(this);

		AppUtils2.applyHalfWidthLayout(wallet, mActivity);

		container.addView(layout, 0);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			try {
				// The tag is the Integer set in instantiateItem; String.valueOf turns a missing
				// tag into "null", which fails parsing and is logged by the catch below.
				Integer pos = Integer.parseInt(String.valueOf(v.getTag()));
				// The range check guards against a list that shrank after the page was created.
				if (pos > -1 && pos < getCount()) {
					listener.onBannerClick(mItems.get(pos));
					RalronoApp.getInstance().trackEvent(
							mActivity.getString(R.string.ga_screen_daily_menu),
							mActivity.getString(R.string.ga_category_banner),
							mActivity.getString(R.string.ga_action_banner_click), mItems.get(pos).name,
							1l);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("banner_name", mItems.get(pos).name);
				RalronoApp.getInstance().trackWebEngageEvent("", "Banner Daily Menu", map);
			} catch (Exception e) {
				// Any failure in the lookup, the listener or tracking is only logged, so a tap
				// never throws out of the click handler.
				Logger.logError(getClass().getName(), e + "", e);
			}
		}
	}

	public interface OnBannerClickListener {
		void onBannerClick(Banner item);
	}
}
