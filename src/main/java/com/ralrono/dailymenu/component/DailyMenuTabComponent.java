/*
 * Declares the one injection entry point for DailyMenuTab_NewDesign.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.view.DailyMenuTab_NewDesign;

public interface DailyMenuTabComponent {
    void inject(DailyMenuTab_NewDesign categoryFragment);
}
