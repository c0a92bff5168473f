/*
 * Supplies the screen's RecentSearchView through getPresenter(). It also builds a
 * CourseTypeSetting by passing the given RalroNoDbHelper to
 * CourseTypeSetting.loadCourseTypeSetting.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.dailymenu.contract.RecentSearchContract.RecentSearchView;
import com.ralrono.database.RalroNoDbHelper;

public class DailyMenuShopModule {

    private final RecentSearchView view;

    public DailyMenuShopModule(RecentSearchView view) {
        this.view = view;
    }

    public RecentSearchView getPresenter() {
        return view;
    }

    /**
     * Loads anew on every call with nothing cached here; the shop component wraps this in
     * DoubleCheck.
     */
    public CourseTypeSetting provideDataManager(RalroNoDbHelper dbHelper){
        return CourseTypeSetting.loadCourseTypeSetting(dbHelper);
    }
}
