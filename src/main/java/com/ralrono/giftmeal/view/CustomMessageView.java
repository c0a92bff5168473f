/*
 * Builds the custom gift-meal message screen, restores a saved draft and checks input before
 * handing it to a Listener. setupViews wires the recycler list, text fields and checkbox, fills
 * the sender line from the stored user name and prefills the fields from a JSON draft held in
 * preferences. A message chosen from the list arrives through setSelectedMessage, which also
 * copies it into the edit field. On submit, typed text wins over that selection.
 */
package com.ralrono.giftmeal.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.adapter.GiftMessageAdapter;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessageView implements View.OnClickListener, CustomMessageContract {

    private RecyclerView messageList;
    private EditText messageEditText;
    private EditText receiverNameEditText;
    /**
     * Empty until setSelectedMessage receives valid text; it is the fallback message when the edit
     * field is empty on submit.
     */
    private String selectedMessage = "";
    private Listener listener;
    private CheckBox notifyCheckBox;
    private final View view;
    private final Context context;

    public CustomMessageView(LayoutInflater inflater, ViewGroup container, Context context, Listener listener) {
        this.listener = listener;
        // attachToRoot is false, so the container only supplies layout params and the caller
        // attaches the root returned by getView.
        view = inflater.inflate(R.layout.fragment_gift_meal_custom_msg, container, false);
        this.context = context;
        setupViews(view);
    }

    private void setupViews(View view) {

        ((RelativeLayout) view.findViewById(R.id.main_content)).setOnClickListener(this);
        messageList = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        messageList.setLayoutManager(mLayoutManager);
        receiverNameEditText = (EditText) view.findViewById(R.id.editText_receiver_name);
        messageEditText = (EditText) view.findViewById(R.id.custom_msg_editText);
        messageEditText.setHint(context.getString(R.string.custom_msg_edit_hint_text));
        ((TextView) view.findViewById(R.id.custom_msg_senders_tv)).setText(String.format(context.getString(R.string.gam_sender_text), AppPreferences.getInstance(context).getString("UserName")));
        view.findViewById(R.id.submit_custom_msg_btn).setOnClickListener(this);
        notifyCheckBox = (CheckBox) view.findViewById(R.id.cb_send_sms);
        ((TextView) view.findViewById(R.id.send_msg_text)).setText(String.format(context.getString(R.string.gam_send_sms), ""));

        // A draft that fails to parse is ignored and the fields stay as inflated.
        JSONObject gometh_message = null;
        try {
            gometh_message = new JSONObject(AppPreferences.getInstance(context).getString("giftmeal_message"));
        } catch (JSONException e) {
        }
        if (gometh_message != null) {
            // Missing keys give "" for the two texts and false for the checkbox.
            receiverNameEditText.setText(gometh_message.optString("receiver_name"));
            messageEditText.setText(gometh_message.optString("message"));
            notifyCheckBox.setChecked(gometh_message.optBoolean("notify_friend"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_content:
                // Tapping the background hands the message field to the listener for editing.
                listener.onEditMessage(messageEditText);
                break;
            case R.id.submit_custom_msg_btn:
                // The receiver name is checked first, so an empty name reports an error even when
                // a message exists; TextUtils.isEmpty counts spaces as text.
                if (TextUtils.isEmpty(receiverNameEditText.getText().toString())) {
                    listener.showError("error", "Please enter receiver name");
                } else {
                    String customMessage = messageEditText.getText().toString();
                    // Example: typed "Hi" with a stored selection "Enjoy" sends "Hi"; an emptied
                    // field with "Enjoy" stored sends "Enjoy"; with both empty an error is shown.
                    if (!TextUtils.isEmpty(customMessage)) {
                        listener.sendMessage(receiverNameEditText.getText().toString(), customMessage, notifyCheckBox.isChecked());
                    } else if (!TextUtils.isEmpty(selectedMessage)) {
                        listener.sendMessage(receiverNameEditText.getText().toString(), selectedMessage, notifyCheckBox.isChecked());
                    } else {
                        listener.showError("error", "Please select or enter message");
                    }
                }
                break;
        }
    }

    @Override
    public View getView() {
        return view;
    }

    public void setAdapter(GiftMessageAdapter giftMessageAdapter) {
        messageList.setAdapter(giftMessageAdapter);
    }

    /**
     * Valid text becomes the selection and fills the field; anything else clears the field and
     * restores the hint.
     */
    public void setSelectedMessage(String selectedMessage) {
        if (AppUtils2.isValidText(selectedMessage)) {
            this.selectedMessage = selectedMessage;
            messageEditText.setText(selectedMessage);
        } else {
            messageEditText.setText("");
            messageEditText.setHint(R.string.custom_msg_edit_hint_text);
        }
    }
}
