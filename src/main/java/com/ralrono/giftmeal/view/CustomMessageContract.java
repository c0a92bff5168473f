package com.ralrono.giftmeal.view;

import android.widget.EditText;

import com.ralrono.common.viewholder.BaseView;

public interface CustomMessageContract extends BaseView {
    /**
     * Callbacks for editing the message, sending it, and reporting validation errors.
     */
    interface Listener {
        void onEditMessage(EditText view);

        void sendMessage(String receiverName, String message, boolean notifyFriend);

        void showError(String title, String message);
    }
}
