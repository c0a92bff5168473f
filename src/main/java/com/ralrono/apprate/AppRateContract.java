package com.ralrono.apprate;

import com.ralrono.apprate.model.AppRateModel;
import com.ralrono.common.viewholder.BaseView;

/**
 * Contract between the rate dialog and its presenter: the view reports taps through
 * ActionListener, and the presenter pushes the model's content back to the view.
 */
public interface AppRateContract {
    /**
     * This contract of methods should be implemented by the Presenter to
     * react to changes in the model
     */
    interface ModelListener {

        /**
         * A null model is accepted and leaves the view untouched.
         */
        void onModelLoaded(AppRateModel model);

    }

    /** Defines the required methods to be implemented by the view
     * A view (screen/activity) will implement this interface when it is
     * presenting the AppRate window.
     * This will be usually implemented by a Fragment or an Activity
     */
    interface AppRateView extends BaseView {

        /** The requirements for receiving actions in the view */
        interface ActionListener {

            void onCloseClicked();

            void onRateClicked();
        }

        void setListener(ActionListener listener);

        void closeDialog();

        /**
         * The presenter calls this, setMessage and setButtonText only with non-empty values.
         */
        void showImage(String imageUrl);

        void setMessage(CharSequence message);

        void setButtonText(CharSequence text);
    }
}
