package com.ralrono.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds all the fragments for all associated tabs.
 *
 */

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments, titles and tags are parallel lists: index i of each belongs to the same tab. They
     * are only ever changed together.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    private final Activity activity;

    public TabPagerAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment added at this index. The index must be below getCount().
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * Adds a fragment to a tab together with its tag name.
     *
     * @param fragment : fragment to be added on tab
     * @param title    : tab title
     * @param tag      : tag analogous to fragment
     */
    public void addFragment(Fragment fragment, String title, String tag) {
        this.fragments.add(fragment);
        this.titles.add(title);
        this.tags.add(tag);
    }

    /**
     * Empties all three lists together so that they stay aligned.
     */
    public void clearFragments() {
        this.fragments.clear();
        this.titles.clear();
        this.tags.clear();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
