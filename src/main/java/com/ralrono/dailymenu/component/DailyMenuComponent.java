/*
 * Declares the one injection entry point for the DailyMenu screen.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.view.DailyMenu;

public interface DailyMenuComponent {
    void inject(DailyMenu fragment);
}
