/*
 * Declares the one injection entry point for the DailyMenuShop screen.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.view.DailyMenuShop;

public interface DailyMenuShopComponent {
    void inject(DailyMenuShop categoryFragment);
}
