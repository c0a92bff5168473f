/*
 * Holds the CategoryView given at construction and returns that same reference from
 * getPresenter(), even when null.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.CategoryContract.CategoryView;

public class DailyMenuTabModule {

    private final CategoryView view;

    public DailyMenuTabModule(CategoryView view) {
        this.view = view;
    }

    public CategoryView getPresenter() {
        return view;
    }

}
