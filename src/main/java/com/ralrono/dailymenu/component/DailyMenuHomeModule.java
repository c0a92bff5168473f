package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.home.DailyMenuHomeView;

/**
 * Holds the view given at construction. getPresenter returns that same view, without any null
 * check.
 */
public class DailyMenuHomeModule {

    private final DailyMenuHomeView view;
    public DailyMenuHomeModule(DailyMenuHomeView view){
        this.view = view;
    }

    public DailyMenuHomeView getPresenter(){
        return view;
    }

}
