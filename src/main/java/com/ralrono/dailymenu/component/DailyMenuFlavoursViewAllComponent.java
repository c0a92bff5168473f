/*
 * Declares the one injection entry point for DailyMenuFlavoursViewAll.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.view.DailyMenuFlavoursViewAll;

public interface DailyMenuFlavoursViewAllComponent {
    void inject(DailyMenuFlavoursViewAll target);
}
