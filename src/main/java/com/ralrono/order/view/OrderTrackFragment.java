/*
 * Shows one order's tracking screen: a three-step status strip (confirmed, dispatched, delivered)
 * drawn with two progress bars and three icon labels, the order details with one row per dish, an
 * ETA block, an action button and a blocking loading dialog. The fragment is a passive view.
 * Dagger injects the presenter in onCreate, and onViewCreated binds the widgets before handing the
 * saved state and arguments to the presenter, which then drives the screen through the contract
 * methods here. Status changes go through showStatus, which animates the bars toward the target
 * step and applies the icon and colour styling of showStatusAnimated when each animation ends or
 * is cancelled.
 */
package com.ralrono.order.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.order.di.DaggerOrderTrackComponent;
import com.ralrono.order.di.OrderTrackModule;
import com.ralrono.order.contract.OrderTrackContract;
import com.ralrono.order.model.DeliveryAddress;
import com.ralrono.order.model.OrderDish;
import com.ralrono.order.model.UpcomingOrder;
import com.ralrono.order.presenter.OrderTrackPresenter;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrderTrackFragment extends Fragment implements View.OnClickListener, OrderTrackContract.OrderTrackView {

    /**
     * Tag for Logger calls; it is the runtime class name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getName();
    /**
     * Parses deliveryDate as year-month-day; Locale.ENGLISH keeps parsing independent of the
     * device language.
     */
    private final SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Output pattern for dateLabel: a two-digit day followed by the English three-letter month
     * abbreviation.
     */
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
    /**
     * Length of each progress-bar animation in milliseconds. A delivered status reached from an
     * empty strip chains two of them, about 6000 ms in all.
     */
    private final int animationDuration = 3000;
    /**
     * Set by OrderTrackFragmentMembersInjector during the inject call in onCreate; it is protected
     * rather than private so that injector, in the same package, can assign it.
     */
    protected OrderTrackPresenter presenter;
    private LinearLayout containerLayout;
    private ProgressBar progressBarOne, progressBarTwo;
    private TextView confirmedLabel, dispatchedLabel, deliveredLabel, orderIdLabel, timeSlotLabel, dateLabel,
            timeSlotTitleLabel, addressLabel, paymentModeLabel, amountLabel, orderNoLabel, statusLabel, etaLabel,
            statusMsgLabel, showMapButton;
    private View etaTopSeparator, etaBottomSeparator, mapSeparator;
    /**
     * Created by the first showLoading and reused by every later call.
     */
    private Dialog loadingDialog = null;

    /**
     * Gives the presenter the attached activity through the contract; like any support Fragment's
     * getActivity, this is null while the fragment is not attached.
     */
    @Override
    public Activity getHostActivity () {
        return super.getActivity();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onViewCreated, because onViewCreated dereferences
        // presenter. The module is given this fragment as the view.
        DaggerOrderTrackComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new OrderTrackModule(this))
                .build().inject(this);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_track_order, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets are bound first because any view method the presenter calls from inside
        // initialize dereferences these fields.
        bindViews(view);
        this.presenter.initialize(savedInstanceState, getArguments());
    }

    private void bindViews (View rootView) {
        this.containerLayout = (LinearLayout) rootView.findViewById(R.id.ll_container_main);

        this.confirmedLabel = (TextView) rootView.findViewById(R.id.lbl_status_confirmed);
        this.dispatchedLabel = (TextView) rootView.findViewById(R.id.lbl_status_dispatched);
        this.deliveredLabel = (TextView) rootView.findViewById(R.id.lbl_status_delivered);

        this.progressBarOne = (ProgressBar) rootView.findViewById(R.id.pb_order_status1);
        this.progressBarTwo = (ProgressBar) rootView.findViewById(R.id.pb_order_status2);

        // Both bars use a 0..1000 scale, and the animations and status styling read getMax(), so
        // they follow this value. A progress of 0 is what showStatus treats as nothing shown yet.
        this.progressBarOne.setMax(1000);
        this.progressBarOne.setProgress(0);

        this.progressBarTwo.setMax(1000);
        this.progressBarTwo.setProgress(0);

        this.orderNoLabel = (TextView) rootView.findViewById(R.id.tv_order_no);
        this.statusLabel = (TextView) rootView.findViewById(R.id.tv_status);
        this.etaLabel = (TextView) rootView.findViewById(R.id.tv_eta);
        this.etaTopSeparator = rootView.findViewById(R.id.separator_eta_top);
        this.etaBottomSeparator = rootView.findViewById(R.id.separator_eta_bottom);
        this.statusMsgLabel = (TextView) rootView.findViewById(R.id.tv_status_msg);
        this.showMapButton = (TextView) rootView.findViewById(R.id.tv_show_map);
        this.mapSeparator = rootView.findViewById(R.id.separator_map);

        this.orderIdLabel = (TextView) rootView.findViewById(R.id.tv_order_id);
        this.timeSlotLabel = (TextView) rootView.findViewById(R.id.tv_time_slot);
        this.dateLabel = (TextView) rootView.findViewById(R.id.tv_date);
        this.addressLabel = (TextView) rootView.findViewById(R.id.tv_address);
        this.paymentModeLabel = (TextView) rootView.findViewById(R.id.tv_payment_mode);
        this.amountLabel = (TextView) rootView.findViewById(R.id.tv_amount);
        this.timeSlotTitleLabel = (TextView) rootView.findViewById(R.id.lbl_time_slot);
        // Only the action button listens for clicks; onClick routes it by id.
        showMapButton.setOnClickListener(this);
    }

    /**
     * Applies the look of one step. The current step's label gets its highlighted icon and black
     * text, earlier steps get the unhighlighted icon and order_track_txt_color, and later steps
     * get the unselected icon and the dimmed colour. With isFirstTime true the bars are also set
     * straight to the step's end state without animation. With false the bars are left alone,
     * which is how the animation listeners use it after the bars have moved. Matching ignores
     * case, and an unknown status changes nothing. A null status, or a detached fragment whose
     * getActivity is null, throws inside the try and is only logged.
     */
    @Override
    public void showStatusAnimated (String status, boolean isFirstTime) {
        try {
            switch (status.toLowerCase()) {
                case "confirmed":
                    if (isFirstTime) {
                        // Confirmed: both bars are empty.
                        this.progressBarOne.setProgress(0);
                        this.progressBarTwo.setProgress(0);
                    }
                    this.confirmedLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_confirmed_highlighted), null, null);
                    this.dispatchedLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_dispatched_unselected), null, null);
                    this.deliveredLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_delivered_unselected), null, null);

                    this.confirmedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    this.dispatchedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_status_unhighlighted));
                    this.deliveredLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_status_unhighlighted));
                    break;

                case "dispatched":
                    if (isFirstTime) {
                        // Dispatched: the first bar is full and the second is empty.
                        this.progressBarOne.setProgress(this.progressBarOne.getMax());
                        this.progressBarTwo.setProgress(0);
                    }
                    this.confirmedLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_confirmed_unhighlighted), null, null);
                    this.dispatchedLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_dispatched_highlighted), null, null);
                    this.deliveredLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_delivered_unselected), null, null);

                    this.confirmedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_track_txt_color));
                    this.dispatchedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    this.deliveredLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_status_unhighlighted));
                    break;

                case "delivered":
                    if (isFirstTime) {
                        // Delivered: the first bar shows full through its secondary progress while
                        // its primary progress goes back to 0, and the second bar is full. With
                        // primary 0 and secondary at max, neither delivered branch in showStatus
                        // matches, so a repeated delivered status leaves the screen alone.
                        this.progressBarOne.setSecondaryProgress(this.progressBarOne.getMax());
                        this.progressBarOne.setProgress(0);
                        this.progressBarTwo.setProgress(this.progressBarTwo.getMax());
                    }
                    this.confirmedLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_confirmed_unhighlighted), null, null);
                    this.dispatchedLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_dispatched_unhighlighted), null, null);
                    this.deliveredLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.status_delivered_highlighted), null, null);

                    this.confirmedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_track_txt_color));
                    this.dispatchedLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_track_txt_color));
                    this.deliveredLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    break;
            }
        }
        catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" before it reaches
            // the logger.
            Logger.logError(logTag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Shows the ETA text together with its two separators as one block.
     */
    @Override
    public void showEtaSection () {
        this.etaTopSeparator.setVisibility(View.VISIBLE);
        this.etaLabel.setVisibility(View.VISIBLE);
        this.etaBottomSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the layout closes the gap the ETA block leaves.
     */
    @Override
    public void hideEtaSection () {
        this.etaTopSeparator.setVisibility(View.GONE);
        this.etaBottomSeparator.setVisibility(View.GONE);
        this.etaLabel.setVisibility(View.GONE);
    }

    /**
     * Makes the action button usable: it is enabled and shown together with its separator.
     */
    @Override
    public void showActionButton () {
        enableMapButton();
        this.showMapButton.setVisibility(View.VISIBLE);
        this.mapSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the action button through resetViews, then hides it and its separator.
     */
    @Override
    public void showRetryButton () {
        resetViews();
        this.showMapButton.setVisibility(View.GONE);
        this.mapSeparator.setVisibility(View.GONE);
    }

    /**
     * Only disables the action button; its visibility and text stay as they are.
     */
    @Override
    public void resetViews () {
        showMapButton.setEnabled(false);
    }

    public void enableMapButton () {
        showMapButton.setEnabled(true);
    }


    /**
     * The presenter receives the button's current caption, so the action it takes follows whatever
     * setActionButtonText last set. Clicks on any other view are ignored.
     */
    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.tv_show_map:
                this.presenter.handleAction(this.showMapButton.getText().toString());
                break;
        }
    }


    /**
     * Moves the status strip to a new step with animation, using the bars' current values to
     * decide where it starts. Matching is exact, so only the lower-case values act; null or any
     * other string leaves the screen as it is. Confirmed is applied at once without animation,
     * dispatched animates the first bar, and delivered animates one or both bars depending on what
     * is already shown. For the animated steps the status label is written only when the relevant
     * animation ends or is cancelled, not when it starts.
     */
    @Override
    public void showStatus (final String status) {
        if (status != null) {
            switch (status) {
                case "confirmed":
                    this.showStatusAnimated(status, true);
                    this.statusLabel.setText(status.toUpperCase());
                    break;

                case "dispatched":
                    // This runs only when the first bar is empty. If the bar is already full the
                    // call does nothing, so a repeated dispatched status neither restarts the
                    // animation nor rewrites the label.
                    if (this.progressBarOne.getProgress() == 0) {
                        // Animates the bar's "progress" property through its setProgress setter,
                        // from 0 up to 1000.
                        final ObjectAnimator animation1 = ObjectAnimator.ofInt(this.progressBarOne, "progress", 0, this.progressBarOne.getMax());
                        animation1.setDuration(this.animationDuration);
                        // The decelerate curve makes the fill move fast at first and slow down
                        // toward the end.
                        animation1.setInterpolator(new DecelerateInterpolator());
                        // Auto-cancel is available from API 18. When it is on, starting another
                        // animator on the same bar and property cancels this one, and its cancel
                        // listener still applies the final styling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            animation1.setAutoCancel(true);
                        }
                        animation1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart (Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd (Animator animation) {
                                try {
                                    // isFirstTime is false because the animation has already moved
                                    // the bar to its end value; only icons and colours change
                                    // here.
                                    showStatusAnimated(status, false);
                                    statusLabel.setText(status.toUpperCase());
                                }
                                catch (Exception e) {
                                    Logger.logError(logTag, String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void onAnimationCancel (Animator animation) {
                                // A cancelled animation still lands on the target styling and
                                // label, although the bar stays wherever it stopped.
                                try {
                                    showStatusAnimated(status, false);
                                    statusLabel.setText(status.toUpperCase());
                                }
                                catch (Exception e) {
                                    Logger.logError(logTag, String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void onAnimationRepeat (Animator animation) {
                            }
                        });
                        // If start fails, the error is logged instead of thrown; the bar then
                        // stays empty and the labels keep their old look.
                        try {
                            animation1.start();
                        }
                        catch (Exception e) {
                            Logger.logError(logTag, String.valueOf(e.getMessage()));

                        }
                    }
                    break;

                case "delivered":
                    // Nothing shown yet: run the first bar, then chain the second one
                    if (this.progressBarOne.getProgress() == 0 && this.progressBarOne.getSecondaryProgress() == 0) {
                        // This is the same first-bar animation as for dispatched, but its end
                        // listener also starts the second stage.
                        final ObjectAnimator animation1 = ObjectAnimator.ofInt(this.progressBarOne, "progress", 0, this.progressBarOne.getMax());
                        animation1.setDuration(this.animationDuration);
                        animation1.setInterpolator(new DecelerateInterpolator());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            animation1.setAutoCancel(true);
                        }
                        animation1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart (Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd (Animator animation) {
                                // When the first bar finishes, the screen passes through the
                                // dispatched look and label before the second bar starts, so each
                                // step shows in turn: roughly 0 to 3000 ms for bar one, then 3000
                                // to 6000 ms for bar two.
                                showStatusAnimated("dispatched", false);
                                statusLabel.setText("DISPATCHED");
                                // The second animator is only created here, so it starts after the
                                // first one has ended instead of running alongside it.
                                final ObjectAnimator animation2 = ObjectAnimator.ofInt(progressBarTwo, "progress", 0, progressBarTwo.getMax());
                                animation2.setDuration(animationDuration);
                                animation2.setInterpolator(new DecelerateInterpolator());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    animation2.setAutoCancel(true);
                                }
                                animation2.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart (Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd (Animator animation) {
                                        try {
                                            // On this path the first bar ends with its primary
                                            // progress at max rather than in the
                                            // secondary-progress form that showStatusAnimated
                                            // uses. With the second bar also full, neither
                                            // delivered branch matches a later call either.
                                            showStatusAnimated(status, false);
                                            statusLabel.setText(status.toUpperCase());
                                        }
                                        catch (Exception e) {
                                            Logger.logError(logTag, String.valueOf(e.getMessage()));
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel (Animator animation) {
                                        try {
                                            showStatusAnimated(status, false);
                                            statusLabel.setText(status.toUpperCase());
                                        }
                                        catch (Exception e) {
                                            Logger.logError(logTag, String.valueOf(e.getMessage()));
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat (Animator animation) {
                                    }
                                });
                                try {
                                    animation2.start();
                                }
                                catch (Exception e) {
                                    Logger.logError(logTag, String.valueOf(e.getMessage()));

                                }
                            }

                            @Override
                            public void onAnimationCancel (Animator animation) {
                                // If the first bar is cancelled, the screen jumps straight to the
                                // delivered styling and label; the second bar is not animated and
                                // keeps its value.
                                try {
                                    showStatusAnimated(status, false);
                                    statusLabel.setText(status.toUpperCase());
                                }
                                catch (Exception e) {
                                    Logger.logError(logTag, String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void onAnimationRepeat (Animator animation) {
                            }
                        });
                        try {
                            animation1.start();
                        }
                        catch (Exception e) {
                            Logger.logError(logTag, String.valueOf(e.getMessage()));

                        }
                    }
                    else if (this.progressBarOne.getProgress() == this.progressBarOne.getMax() && this.progressBarTwo.getProgress() == 0) {
                        // This branch is reached from the dispatched state, with the first bar
                        // full and the second empty. The first bar switches to the delivered form,
                        // full through secondary progress with primary at 0, before the second bar
                        // animates. Any other combination, such as a screen already showing
                        // delivered, matches neither branch and is left unchanged.
                        this.progressBarOne.setSecondaryProgress(this.progressBarOne.getMax());
                        this.progressBarOne.setProgress(0);
                        final ObjectAnimator animation2 = ObjectAnimator.ofInt(this.progressBarTwo, "progress", 0, this.progressBarTwo.getMax());
                        animation2.setDuration(this.animationDuration);
                        animation2.setInterpolator(new DecelerateInterpolator());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            animation2.setAutoCancel(true);
                        }
                        animation2.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart (Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd (Animator animation) {
                                try {
                                    showStatusAnimated(status, false);
                                    statusLabel.setText(status.toUpperCase());
                                }
                                catch (Exception e) {
                                    Logger.logError(logTag, String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void onAnimationCancel (Animator animation) {
                                try {
                                    showStatusAnimated(status, false);
                                    statusLabel.setText(status.toUpperCase());
                                }
                                catch (Exception e) {
                                    Logger.logError(logTag, String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void onAnimationRepeat (Animator animation) {
                            }
                        });
                        try {
                            animation2.start();
                        }
                        catch (Exception e) {
                            Logger.logError(logTag, String.valueOf(e.getMessage()));

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Writes the heading shown above the time slot value; the activity's title is not touched.
     */
    @Override
    public void setTitle (String title) {
        this.timeSlotTitleLabel.setText(title);
    }

    /**
     * Sets the status text directly, without the animation or icon changes of showStatus.
     */
    @Override
    public void showStatusLabel (String status) {
        this.statusLabel.setText(status);
    }

    /**
     * The text goes into the status message view, not into the ETA view.
     */
    @Override
    public void setEta (String eta) {
        this.statusMsgLabel.setText(eta);
    }

    /**
     * The text goes into the ETA view, which is the one showEtaSection and hideEtaSection toggle.
     */
    @Override
    public void setDriverName (String msg) {
        this.etaLabel.setText(msg);
    }

    @Override
    public void setActionButtonText (String buttonText) {
        this.showMapButton.setText(buttonText);
    }

    /**
     * Fills in the order details and appends one row per dish to containerLayout. Everything runs
     * inside one try. The first failure, for example a deliveryDate that does not match the
     * year-month-day pattern, is logged, and every later field and all dish rows are skipped.
     * Fields set before the failure keep their new values.
     */
    @Override
    public void showOrder (UpcomingOrder upcomingOrder) {
        try {
            this.orderNoLabel.setText("ORDER NO : " + upcomingOrder.id);
            this.orderIdLabel.setText(upcomingOrder.id);
            this.timeSlotLabel.setText(upcomingOrder.timeSlot);
            // Reformats the date from year-month-day into day and short month name; parse throws
            // ParseException on any other shape.
            this.dateLabel.setText(this.displayDateFormat.format(this.sourceDateFormat.parse(upcomingOrder.deliveryDate)));
            DeliveryAddress deliveryAddress = upcomingOrder.address;
            // With no address object, the address view keeps its previous text.
            if (deliveryAddress != null) {
                String address = deliveryAddress.address + "\n" + deliveryAddress.landmark + "\n" + deliveryAddress.city + " - " + deliveryAddress.pinCode;
                this.addressLabel.setText(address);
            }
            this.paymentModeLabel.setText(upcomingOrder.paymentMode);
            // The total is formatted with the rs_text string resource as its pattern; the same
            // pattern formats each dish price below.
            this.amountLabel.setText(String.format(this.getActivity().getString(R.string.rs_text), upcomingOrder.totalAmount));

            List<OrderDish> dishList = upcomingOrder.dishes;
            if (dishList != null) {
                // These LayoutParams objects are built once and shared by every row. With width 0,
                // the weights split a row 7:3 between name and price, that is 70% and 30% of the
                // width.
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams mainTxtParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7);
                LinearLayout.LayoutParams quantityParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                // Resolves the padding dimension into pixels for the current screen density.
                int padding = this.getActivity().getResources().getDimensionPixelSize(R.dimen.padding_15dp);

                // Walks the list from last to first and appends each row, so rows appear in
                // reverse list order: dishes A, B, C are shown as C, B, A. Null entries are
                // skipped.
                for (int i = dishList.size() - 1; i >= 0; i--) {
                    OrderDish orderDish = dishList.get(i);
                    if (orderDish != null) {
                        LinearLayout orderItemLayout = new LinearLayout(this.getActivity());
                        orderItemLayout.setLayoutParams(containerParams);
                        orderItemLayout.setOrientation(LinearLayout.HORIZONTAL);

                        MyStyleableTextView orderDishNameLabel = new MyStyleableTextView(this.getActivity());
                        orderDishNameLabel.setLayoutParams(mainTxtParams);
                        // Limited to one line with an ellipsis at the end, so a long name is cut
                        // off instead of wrapping.
                        orderDishNameLabel.setMaxLines(1);
                        orderDishNameLabel.setGravity(Gravity.LEFT);
                        orderDishNameLabel.setPadding(padding, padding, padding, padding);
                        orderDishNameLabel.setEllipsize(TextUtils.TruncateAt.END);
                        orderDishNameLabel.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.order_track_txt_color));

                        // For example, quantity 2 and name " Soup " give "2 X Soup", since trim
                        // removes only the name's outer whitespace. A null name throws here, and
                        // the outer catch then stops the remaining rows.
                        String orderDishNameValue = orderDish.quantity + " X " + orderDish.name.trim();
                        orderDishNameLabel.setText(orderDishNameValue);
                        orderDishNameLabel.loadFont(this.getActivity(), this.getString(R.string.font_avenir_medium));
                        orderItemLayout.addView(orderDishNameLabel);

                        // Combo meals show no per-dish price. The name view is then the row's only
                        // weighted child and takes the full width.
                        if (!upcomingOrder.isComboMeal) {
                            MyStyleableTextView orderDishPriceLabel = new MyStyleableTextView(this.getActivity());
                            orderDishPriceLabel.setLayoutParams(quantityParams);
                            orderDishPriceLabel.setGravity(Gravity.RIGHT);
                            orderDishPriceLabel.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.order_track_txt_color));
                            orderDishPriceLabel.setPadding(padding, padding, padding, padding);
                            String orderDishPriceValue = String.format(getString(R.string.rs_text), orderDish.price);
                            orderDishPriceLabel.setText(orderDishPriceValue);
                            orderDishPriceLabel.loadFont(this.getActivity(), this.getString(R.string.font_avenir_medium));
                            orderItemLayout.addView(orderDishPriceLabel);
                        }
                        // Each row is added after whatever containerLayout already holds.
                        containerLayout.addView(orderItemLayout);
                    }

                }
            }
        }
        catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e), e);
        }
    }

    @Override
    public void showLoading () {
        // isAdded guards against a null getActivity when the presenter calls in while the fragment
        // is not attached.
        if(isAdded()) {
            // The dialog is built once and made non-cancelable, so neither the back key nor an
            // outside tap dismisses it; later calls reuse the same dialog.
            if (this.loadingDialog == null) {
                this.loadingDialog = AppUtils2.showProgressDialog(this.getActivity());
                this.loadingDialog.setCancelable(false);
            }
            // Showing only when the dialog is not already visible makes repeated calls harmless.
            if (!this.loadingDialog.isShowing())
                this.loadingDialog.show();
        }
    }

    @Override
    public void hideLoading () {
        if(isAdded()) {
            // Dismisses only a dialog that exists and is showing; before any showLoading call this
            // does nothing.
            if (this.loadingDialog != null && this.loadingDialog.isShowing())
                this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onStart () {
        super.onStart();
        // The presenter's onResume is tied to this fragment's onStart, and its onPause to onStop,
        // so the presenter is active whenever the fragment is visible, even when it is not in the
        // foreground.
        this.presenter.onResume();
    }

    @Override
    public void onStop () {
        super.onStop();
        this.presenter.onPause();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // The presenter's teardown is tied to the end of the view, not of the fragment, because
        // the widgets it drives through this class belong to that view.
        this.presenter.onDestroy();
    }
}
