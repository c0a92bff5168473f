/*
 * Declares the custom-message screen's root View accessor and the Listener it calls to start
 * editing, send a message with receiver and notify flag, or show an error.
 */
package com.ralrono.giftmeal.view;

import android.view.View;
import android.widget.EditText;

import com.ralrono.common.viewholder.BaseView;

public interface CustomMessageContract extends BaseView {
    View getView();

    interface Listener {
        void onEditMessage(EditText view);

        void sendMessage(String receiverName, String message, boolean notifyFriend);

        void showError(String title, String message);
    }
}
