package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.menu.DailyMenuView;

/**
 * Holds the view given at construction. getModule returns that view, not a module, and has no null
 * check.
 */
public class DailyMenuModule {

    private final DailyMenuView view;

    public DailyMenuModule(DailyMenuView view) {
        this.view = view;
    }

    public DailyMenuView getModule() {
        return view;
    }
}
