/*
 * Keeps the DailyMenuView2 passed in and returns that same reference from getModule(), unchanged,
 * even if null.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.menu2.DailyMenuView2;

public class DailyMenuModule {

    private final DailyMenuView2 view;

    public DailyMenuModule(DailyMenuView2 view) {
        this.view = view;
    }

    public DailyMenuView2 getModule() {
        return view;
    }
}
