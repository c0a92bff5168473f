/*
 * Builds a swipeable tab pager with one DailyMenu fragment per shop read from the local database,
 * and tracks which page is selected. onCreate reads the gift flag, loads the shops, creates a
 * TabPagerAdapter on the view's child fragment manager, registers it as the back stack listener,
 * and calls loadTabs with the meal type from the arguments. loadTabs starts on the tab whose shop
 * id matches that meal type. onPageSelected reloads a DailyMenu page only when it sits next to the
 * previous selection, and sends category tracking events on every page change.
 */
package com.ralrono.dailymenu.presenter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.adapter.TabPagerAdapter;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.dailymenu.contract.CategoryContract.CategoryView;
import com.ralrono.dailymenu.model.Shop;
import com.ralrono.dailymenu.view.DailyMenu;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DailyMenuTabPresenter extends BasePresenter<CategoryView> {

    protected RalroNoDbHelper session;
    private int selectedTab = 0;
    private boolean isGiftAMeal;
    private ArrayList<Shop> shops = new ArrayList<>();
    private TabPagerAdapter tabAdapter;

    protected DailyMenuTabPresenter(CategoryView view) {
        super(view);
    }

    public void onCreate(Bundle savedInstanceState, Bundle args) {
        RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_daily_menu);
        if(args != null) {
            isGiftAMeal = args.getBoolean("isGiftAMeal", false);
        }

        shops.addAll(Shop.getShops(session));

        tabAdapter = new TabPagerAdapter(view.getChildFragmentManager(), view.getHostActivity());
        view.setBackStackListener(tabAdapter);
        view.onBackPressed();

        try {
            // Missing arguments give an empty meal type, which matches no shop id, so the first
            // tab is chosen.
            loadTabs(args == null ? "" : args.getString("selectedMealType", ""));
        } catch (JSONException e) {
            Logger.logError(getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    /**
     * Does nothing when the view is not added. Otherwise it rebuilds every fragment, giving each
     * its shop id under "data" plus the gift flag, with displayName as the tab title and name as
     * the tag. The selected index is the last shop whose id equals mealType ignoring case, or 0 if
     * none does. For example, ids [3, 5, 8] and mealType "5" give index 1.
     */
    public void loadTabs(String mealType) throws JSONException {
        if (view.isAdded()) {
            int size = shops.size();

            tabAdapter.clearFragments();
            int index = 0;
            for (int i = 0; i < size; i++) {
                Shop shop = shops.get(i);
                if (mealType.equalsIgnoreCase(String.valueOf(shop.id))) {
                    index = i;
                }

                Fragment fragment = new DailyMenu();
                Bundle bundle = new Bundle();
                bundle.putString("data", String.valueOf(shop.id));
                bundle.putBoolean("isGiftAMeal", isGiftAMeal);
                fragment.setArguments(bundle);
                tabAdapter.addFragment(fragment, shop.displayName, shop.name);
            }
            tabAdapter.notifyDataSetChanged();
            selectedTab = index;
            view.hideTab(index);

            // With three or more shops showTab receives 0; with one or two it receives 1.
            if(size > 2) {
                view.showTab(0);
            }
            else {
                view.showTab(1);
            }
        }
    }

    public void refresh() {
        dispose();
    }

    public void onTabSelected(TabLayout.Tab tab) {
        view.hideTab(tab.getPosition());
    }

    /**
     * Reselecting the current page does nothing. For example, with selectedTab 2, moving to 3
     * reloads page 3, while jumping to 5 reloads nothing. In both cases selectedTab is updated and
     * the events use the adapter's tag at the new position.
     */
    public void onPageSelected(int position) {
        if (selectedTab != position) {
            // Only the pages next to the current one are reloaded
            if (position == selectedTab - 1 || position == selectedTab + 1) {
                Fragment fragment = tabAdapter.getItem(position);
                if (fragment instanceof DailyMenu) {
                    DailyMenu dailyMenu = (DailyMenu) fragment;
                    // A failed reload is logged, so the selection update and tracking below still
                    // happen.
                    try {
                        dailyMenu.reload();
                    } catch (Exception e) {
                        Logger.logError(getClass().getName(), String.valueOf(e.getMessage()));
                    }
                }
            }

            selectedTab = position;

            Map<String, Object> map = new HashMap<>();
            map.put("course_type", tabAdapter.tags.get(position));
            RalronoApp.getInstance().trackWebEngageEvent("", "category", map);
            RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_dm_category_click);
        }
    }

}
