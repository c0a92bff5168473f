/*
 * Declares the contract between the drawer's navigation presenter and its screen. Navigation holds
 * lifecycle callbacks (start, resume, stop), address fetching and deep-link handling for a Tile.
 * NavigationView lists what the presenter may ask the host to display: fragments, titles,
 * messages, alerts and date selection.
 */
package com.ralrono.drawer;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralrono.dailymenu.model.Tile;

import java.util.Date;

public interface DrawerContract {
    interface Navigation {
        void onStart();
        void onResume();
        void fetchAddresses();
        void handleDeepLink(Tile tile);
        void onStop();
        Activity getActivity();

        interface NavigationView {
            void showFragment(Fragment fragment);
            void showTitleRes(int resId);
            void showMessage(String message);
            void showAlert(String title, String message, String buttonText, boolean cancelable, boolean finishOnClose);
            void showDateSelection(Date date, String menuTag);
            Activity getHostActivity();
            FragmentManager getSupportFragmentManager();
        }
    }
}
