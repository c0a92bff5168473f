/*
 * Shows the rate prompt as a non-cancelable, untitled dialog built from an AppRateModel passed in
 * its arguments. onCreate reads the model and injects Picasso. onCreateView binds the widgets and
 * then creates the presenter, which registers itself as this dialog's listener and fills the
 * widgets. Button clicks go to that listener, which may call closeDialog.
 */
package com.ralrono.apprate.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.apprate.AppRateContract;
import com.ralrono.apprate.model.AppRateModel;
import com.ralrono.apprate.presenter.AppRatePresenter;
import com.squareup.picasso.Picasso;

public class AppRateDialog extends DialogFragment implements View.OnClickListener, AppRateContract.AppRateView {
    private final String tag = AppRateDialog.class.getSimpleName();
    Picasso picasso;
    private AppRateContract.AppRateView.ActionListener listener = null;
    private ImageView labelView;
    private TextView messageView;
    private Button rateButton;
    /**
     * The model stays null when no arguments were set. The presenter then skips filling the
     * widgets.
     */
    private AppRateModel model = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // Back presses and outside touches do not dismiss the dialog, so only the close and rate
        // buttons end it.
        setCancelable(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            model = bundle.getParcelable("data");
        }

        // This fills picasso, which showImage needs. onCreate runs before onCreateView, where the
        // presenter may call showImage.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_rate_app, container, false);

        view.findViewById(R.id.ib_close).setOnClickListener(this);
        labelView = (ImageView) (view.findViewById(R.id.iv_label));

        messageView = (TextView) view.findViewById(R.id.tv_msg_app_rate);
        rateButton = (Button) view.findViewById(R.id.btn_go_to_play_store);
        rateButton.setOnClickListener(this);

        // This must come after the widgets are bound, because onModelLoaded calls straight back
        // into showImage, setMessage and setButtonText.
        new AppRatePresenter(this, this.getActivity()).onModelLoaded(model);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ib_close:
                if (hasListener()) listener.onCloseClicked();
                break;

            case R.id.btn_go_to_play_store:
                if (hasListener()) listener.onRateClicked();
                break;
        }
    }

    private boolean hasListener() {
        return (listener != null);
    }

    @Override
    public void setListener(AppRateContract.AppRateView.ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void closeDialog() {
        this.dismiss();
    }

    @Override
    public void showImage(String imageUrl) {
        picasso.load(imageUrl).into(labelView);
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void setButtonText(CharSequence text) {
        rateButton.setText(text);
    }
}
