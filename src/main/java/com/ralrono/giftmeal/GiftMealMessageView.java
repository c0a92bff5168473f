/*
 * Callbacks a screen provides for showing receiver names, loading state and errors.
 */
package com.ralrono.giftmeal;

import java.util.ArrayList;

public interface GiftMealMessageView {
    void showReceivers(ArrayList<String> arrayList);

    void hideLoading();

    void showError();

    void showLoading();
}
