/*
 * Builds the outer order-review screen, which holds a fragment container, a close button and a
 * success panel. A tap on the close button reaches OrderReviewCallbacks.onClose when a listener is
 * set. showSuccess hides the container and shows the success panel, and nothing here switches
 * back.
 */
package com.ralrono.orderreview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.R;
import com.ralrono.orderreview.view.contract.OrderReviewContract;

public class OrderReviewView implements View.OnClickListener, OrderReviewContract {

    private final String tag = OrderReviewView.class.getSimpleName();

    private View rootView = null;

    private Context context;

    private OrderReviewCallbacks listener = null;


    public OrderReviewView(Context context, LayoutInflater inflater, ViewGroup container, OrderReviewCallbacks listener) {
        this.context = context;
        this.rootView = inflater.inflate(R.layout.fragment_order_review, container, false);
        this.listener = listener;
        bindViews();
    }


    private void bindViews() {
        // The close button is the only view registered, so onClick handles just that id.
        rootView.findViewById(R.id.ib_close).setOnClickListener(this);
    }


    /****************************************** Exposed Methods *************************************/

    /**
     * {@link OrderReviewContract#getView()}
     * */
    @Override
    public View getView() {
        return rootView;
    }


    /**
     * {@link View.OnClickListener#onClick(View)}
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ib_close:
                if(listener != null)
                    listener.onClose();
                break;
        }
    }


    /**
     * {@link OrderReviewContract#showSuccess()}
     * */
    @Override
    public void showSuccess() {
        // Hiding the hosted screens lets the success panel take their place rather than sit beside
        // them.
        rootView.findViewById(R.id.fragment_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_success).setVisibility(View.VISIBLE);
    }

}
