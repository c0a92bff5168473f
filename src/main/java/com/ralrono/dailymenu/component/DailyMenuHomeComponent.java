/*
 * Declares the one injection entry point for DailyMenuHome.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.view.DailyMenuHome;

public interface DailyMenuHomeComponent {

    void inject(DailyMenuHome dailyMenuHome);
}
