/*
 * Holds the DailyMenuContract.DailyMenuView given at construction and hands that same reference
 * back from getPresenter(), including null.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.DailyMenuContract;

public class DailyMenuHomeModule {

    private final DailyMenuContract.DailyMenuView view;
    public DailyMenuHomeModule(DailyMenuContract.DailyMenuView view){
        this.view = view;
    }

    public DailyMenuContract.DailyMenuView getPresenter(){
        return view;
    }

}
