/*
 * Holds the SearchView2 given at construction and returns that same reference from getPresenter(),
 * even when it is null.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.SearchContract.SearchView2;

public class DailyMenuFlavoursModule {
    private final SearchView2  view;

    public DailyMenuFlavoursModule(SearchView2 view){
        this.view = view;
    }
    public SearchView2 getPresenter(){
        return view;
    }

}
