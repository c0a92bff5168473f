/*
 * Lists names loaded by a presenter, puts a tapped entry into the message view, and on send stores
 * receiver, message and notify flag as JSON in preferences before closing its activity with
 * RESULT_OK. onCreateView wires a GiftMealMessagePresenter, a CustomMessageView and a
 * GiftMessageAdapter over selectedNames. The presenter calls back through the GiftMealMessageView
 * methods, and the message view calls back through CustomMessageContract.Listener.
 */
package com.ralrono.giftmeal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.GiftMessageAdapter;
import com.ralrono.common.BaseFragment;
import com.ralrono.giftmeal.presenter.GiftMealMessagePresenter;
import com.ralrono.giftmeal.view.CustomMessageContract;
import com.ralrono.giftmeal.view.CustomMessageView;
import com.ralrono.listener.GiftMessageListener;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMealMessage extends BaseFragment implements GiftMealMessageView, CustomMessageContract.Listener {
    private CustomMessageView messageView;
    private GiftMealMessagePresenter presenter;
    private ArrayList<String> selectedNames = new ArrayList<>();
    private GiftMessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter gets this fragment as its view, and the adapter is assigned before
        // loadMessages so that showReceivers, which uses adapter, has one to update.
        presenter = new GiftMealMessagePresenter(this);
        messageView = new CustomMessageView(inflater, container, getActivity(), this);
        adapter = new GiftMessageAdapter(selectedNames, new GiftMessageListener() {
            @Override
            public void onMessageSelected(String str) {
                messageView.setSelectedMessage(str);
            }
        });
        messageView.setAdapter(adapter);
        presenter.loadMessages(getActivity());
        return messageView.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancellation goes through the presenter with the same activity that loadMessages
        // received.
        presenter.cancelRequests(getActivity());
    }

    @Override
    public void showReceivers(ArrayList<String> receiverNames) {
        // The list given to the adapter's constructor is refilled in place rather than replaced,
        // then notifyDataSetChanged asks the adapter to redraw.
        this.selectedNames.clear();
        this.selectedNames.addAll(receiverNames);
        // Set to the index of the last name, for example 2 for three names; an empty list gives
        // -1.
        adapter.selectedPosition = receiverNames.size() - 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        hideLoading();
        AppUtils2.showErrorDialog(getString(R.string.common_error_msg), getActivity());
    }

    @Override
    public void onEditMessage(EditText message) {
        AppUtils2.hideKeyboard(getActivity(), message);
    }

    @Override
    public void sendMessage(String name, String message, boolean update) {
        JSONObject object = new JSONObject();
        try {
            object.put("receiver_name", name);
            object.put("message", message);
            object.put("notify_friend", update);
            // The message is stored and the activity finished only if every put succeeds; on a
            // JSONException the error is logged and the screen stays open.
            AppPreferences.getInstance(getActivity()).putString("giftmeal_message", object.toString());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } catch (JSONException e) {
            Logger.log("error", String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public void showError(String title, String message) {
        ((QuickView) getActivity()).showError(title, message);
    }

}
