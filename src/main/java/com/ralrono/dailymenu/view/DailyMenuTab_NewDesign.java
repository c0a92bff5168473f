/*
 * Fragment pairing a TabLayout with a ViewPager, registering itself as a listener on both so tab
 * and page selections reach DailyMenuTabPresenter. After Dagger injection in onCreate and view
 * binding in onViewCreated, presenter.onCreate runs. The presenter then calls back through the
 * CategoryView methods to set the pager adapter and tab mode, move to a page, and link the tabs to
 * the pager. loadTabs is a public entry that passes a date value to the presenter.
 */
package com.ralrono.dailymenu.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.dailymenu.component.DaggerDailyMenuTabComponent;
import com.ralrono.dailymenu.component.DailyMenuTabModule;
import com.ralrono.dailymenu.contract.CategoryContract;
import com.ralrono.dailymenu.presenter.DailyMenuTabPresenter;

import org.json.JSONException;

public class DailyMenuTab_NewDesign extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, CategoryContract.CategoryView {
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    protected DailyMenuTabPresenter presenter;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DaggerDailyMenuTabComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .dailyMenuTabModule(new DailyMenuTabModule(this))
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_menu_tab_newdesign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        presenter.onCreate(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // GRAVITY_FILL spreads tabs across the width; TabLayout applies it in fixed mode, which
        // showTab can switch.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(this);

        // Once setupWithViewPager links the two, one user change can reach the presenter through
        // both onTabSelected and onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Any JSONException from the presenter passes straight to the caller.
     */
    public void loadTabs(String dateValue) throws JSONException {
        presenter.loadTabs(dateValue);
    }

    @Override
    public void onTabSelected(TabLayout.Tab e) {
        presenter.onTabSelected(e);
    }

    /**
     * Only selection is forwarded; unselect and reselect are ignored.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab e) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab e) {

    }

    @Override
    public void showTab(int tabMode) {
        tabLayout.setTabMode(tabMode);
    }

    @Override
    public void setBackStackListener(FragmentPagerAdapter adapter) {
        // setupWithViewPager builds the tabs from the pager's current adapter, so this adapter
        // should be set before onBackPressed links them.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Moves the tab indicator by offset without selecting a tab, so no selection callback fires.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        tabLayout.setScrollPosition(position, positionOffset, updateSelectedText);
    }

    @Override
    public void hideTab(int currentPositon) {
        // Despite its name, this only changes the pager's current page.
        viewPager.setCurrentItem(currentPositon);
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int tabPosition) {
        presenter.onPageSelected(tabPosition);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View teardown is forwarded to presenter.refresh.
        presenter.refresh();
    }
}
