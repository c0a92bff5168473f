/*
 * Supplies one ViewPager page per OrderItem, each built from R.layout.item_dish_review with the
 * dish image, the quantity and name, and the chef name. The Picasso instance is injected in the
 * constructor. Each page object is the inflated view itself, so identity matching and removal work
 * directly on that view.
 */
package com.ralrono.orderreview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.orderreview.model.OrderItem;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DishReviewPagerAdapter extends PagerAdapter {

    private ArrayList<OrderItem> items;
    private Context context;
    private LayoutInflater inflater;
    private final String tag = DishReviewPagerAdapter.class.getSimpleName();

    /**
     * Set by DishReviewPagerAdapterMembersInjector through the inject call in the constructor,
     * before any page is created.
     */
    Picasso picasso;

    public DishReviewPagerAdapter(Context context, ArrayList<OrderItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_dish_review, container, false);
        ImageView dishImageView = (ImageView) view.findViewById(R.id.iv_dish);
        OrderItem item = items.get(position);
        // Without a valid image URL nothing is loaded and the layout's own image stays; a failed
        // load shows dish_def instead.
        if (AppUtils2.isValidText(item.dishImage)) {
            picasso.load(item.dishImage).error(R.drawable.dish_def).into(dishImageView);
        }
        if (AppUtils2.isValidText(item.dishName)) {
            ((TextView) view.findViewById(R.id.tv_dish_name)).setText(new StringBuilder()
                    .append(item.quantity < 1 ? "" : item.quantity + " X ")
                    .append(item.dishName).toString());
        }
        if (AppUtils2.isValidText(item.chefName)) {
            ((TextView) view.findViewById(R.id.tv_chef_name)).setText(item.chefName);
        }
        // Each new page is inserted at index 0 of the container.
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by reference, which works because instantiateItem returns the page view as its
        // key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
