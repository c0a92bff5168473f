/*
 * Builds one pager page per user id in userList and keeps it refreshed. Each page shows that
 * user's latest action: a collapsed detail row with progress, status, time, distance and a call
 * button, plus an expandable panel with live stats, user info and start and end places.
 * instantiateItem inflates a page, wraps its views in a ViewHolder and calls updateData.
 * getItemPosition calls updateData again whenever the data set changes, so pages refresh in place
 * instead of being rebuilt. updateData hands off to updateActionDetail and updateExpandedLayout,
 * which read state from consumerClient and ask mapAdapter which sections to show. Per-action
 * Handlers tick an elapsed-time label once a second, and every expand or collapse animation ends
 * by asking the map fragment to recompute its padding.
 */
package com.dranetec.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.internal.consumer.utils.HTCircleImageView;
import com.dranetec.lib.internal.consumer.utils.HTDownloadImageTask;
import com.dranetec.lib.internal.consumer.view.CircularSeekBar;
import com.dranetec.lib.internal.consumer.view.RippleView;
import com.dranetec.lib.internal.consumer.view.WrappingViewPager;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ExpandedUser;
import com.dranetec.lib.models.User;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = ViewPagerAdapter.class.getSimpleName();

    /**
     * Source of the context, target of updateMapPadding after each animation, and the fragment
     * passed to every mapAdapter query.
     */
    private DraneTecMapFragment draneTecMapFragment;

    private Context context;

    /**
     * Supplies every value shown: the last action per user, action state, user data, and formatted
     * ETA, distance and duration strings.
     */
    private ConsumerClient consumerClient;

    /**
     * One entry per page, in page order. The constructor replaces this initial list with the
     * caller's list reference, so getCount and lookups follow changes the caller makes to it.
     */
    private List<String> userList = new ArrayList<>();

    /**
     * Expanded flag per page index. instantiateItem grows it lazily with false entries, and the
     * detail row's click listener reads and flips it.
     */
    private List<Boolean> isExpanded = new ArrayList<>();

    /**
     * Decides which sections appear and may override status text. While it is null, updateData
     * binds nothing and showLiveViewLayout collapses instead of expanding.
     */
    private DraneTecMapAdapter mapAdapter;

    /**
     * Ticker runnable per action id, kept so that a later bind can cancel the previous ticker
     * before starting a new one.
     */
    private HashMap<String, Runnable> elapsedTimeRunnable = new HashMap<>();

    /**
     * Handler per action id that posts the ticker. updateLiveLayout creates it on demand before
     * startElapsedTimeTimer uses it.
     */
    private HashMap<String, Handler> elapsedTimeHandler = new HashMap<>();

    /**
     * User ids whose profile photo download has already started, so updateUserInfo starts one
     * download per user id for the adapter's lifetime.
     */
    private List<String> previousUserIDs = new ArrayList<>();

    /**
     * Held through a WeakReference, so the adapter does not keep the callback reachable; users
     * must check get() for null, as the call button does.
     */
    private WeakReference<MapFragmentCallback> mapFragmentCallback;

    /**
     * Starts at -1 so that the first setPrimaryItem call always counts as a change of page.
     */
    private int mCurrentPosition = -1;

    /**
     * Shared by both the expand and collapse animations, so each finished animation schedules one
     * padding update on the map fragment.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The map padding is recomputed 2.5 seconds after the animation ends, when the panel
            // has reached its final height.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    draneTecMapFragment.updateMapPadding();
                }
            }, 2500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public ViewPagerAdapter(DraneTecMapFragment fragment,
                            ConsumerClient consumerClient,
                            DraneTecMapAdapter mapAdapter,
                            MapFragmentCallback mapFragmentCallback,
                            List<String> userIDsList) {

        this.draneTecMapFragment = fragment;
        this.context = fragment.getContext();
        this.consumerClient = consumerClient;
        this.mapAdapter = mapAdapter;
        this.userList = userIDsList;
        this.mapFragmentCallback = new WeakReference<>(mapFragmentCallback);
    }

    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {

        this.mapFragmentCallback = new WeakReference<>(mapFragmentCallback);
    }

    /**
     * Swapping the adapter affects only later updateData calls; pages already bound keep their
     * content until getItemPosition or instantiateItem binds them again.
     */
    public void setMapAdapter(DraneTecMapAdapter mapAdapter) {

        this.mapAdapter = mapAdapter;
    }

    @Override
    public int getCount() {

        return userList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are keyed by their root view, which instantiateItem returns as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflate the xml file for each item
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout attributes on the XML root are not applied;
        // addView below attaches it with the container's default params.
        View itemView = inflater.inflate(R.layout.viewpager_item, null);

        // Pads isExpanded with false up to this position so get(position) stays in range; for
        // example, size 1 and position 3 adds three entries.
        while (isExpanded.size() <= position) {
            isExpanded.add(false);
        }

        String userID = userList.get(position);
        String actionID = consumerClient.getLastActionID(userID);

        // The holder installs the row's click listener now, but it reads the position tag only
        // when the row is tapped, so setting the tag on the next line is early enough.
        ViewHolder viewHolder = new ViewHolder(itemView, userID);
        // getItemPosition and the click listener parse this tag back with substring(6), which
        // strips the six-letter prefix: "myview3" gives 3. It records the position at creation,
        // not the page's current position.
        itemView.setTag("myview" + position);
        // A keyed setTag needs a resource id as key, so the layout's root view must have an id;
        // getItemPosition fetches the holder with the same key.
        itemView.setTag(itemView.getId(), viewHolder);

        // Set data to the viewHolder
        updateData(userID, actionID, viewHolder);

        // Add this view to the container
        container.addView(itemView);

        // The returned root view is the object that isViewFromObject and destroyItem later
        // receive.
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        super.setPrimaryItem(container, position, object);
        // Reacts only when the primary page changes, so repeated calls for the same page cause no
        // extra layout passes.
        if (position != mCurrentPosition) {
            // Updating local variable with new Position
            View fragment = (View) object;
            WrappingViewPager pager = (WrappingViewPager) container;
            // When the page object is null the position is not recorded, so the next call for that
            // position tries again.
            if (fragment != null) {
                mCurrentPosition = position;
                // Asks the pager to measure and lay out again now that another page is primary.
                // The cast assumes the container is always a WrappingViewPager.
                pager.requestLayout();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {

        View view = (View) object;

        if (view != null && view.getTag() != null) {
            // Recovers the creation index from the "myview" tag; a page created at index 2 is
            // refreshed from userList.get(2), whatever now sits there.
            int pagerIndex = Integer.valueOf(view.getTag().toString().substring(6));
            ViewHolder viewHolder = (ViewHolder) view.getTag(view.getId());

            // An index past the end of a shrunken list, for example 3 when three users remain,
            // returns -2 so the pager destroys that page.
            if (pagerIndex >= 0 && pagerIndex < userList.size()) {
                // Refreshes the existing page in place with the user's current last action rather
                // than inflating a new one.
                String userID = userList.get(pagerIndex);
                String actionID = consumerClient.getLastActionID(userID);

                // Update the view with the latest action info
                updateData(userID, actionID, viewHolder);
            } else {
                // Item no longer exists (POSITION_NONE)
                return -2;
            }
        }

        // Refreshed or untagged pages report the superclass default, which leaves them where they
        // are.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes only the view; the per-action handler and runnable maps are not touched here.
        container.removeView((View) object);
    }

    /*---------------------------------------------------------- Live | Expanded | View ----------------------------------------------------------*/

    public void hideLiveViewLayout(String userID, LinearLayout expandedLayout, ImageView arrow) {

        // A null panel is ignored. When action ids exist, only a visible panel is collapsed; when
        // there are none, collapse is called directly, and it still returns early if the panel is
        // already GONE.
        if (expandedLayout != null) {

            if (consumerClient.getActionIDs() != null && consumerClient.getActionIDs().size() > 0) {

                if (expandedLayout.getVisibility() == View.VISIBLE) {

                    collapse(expandedLayout, userID, arrow);
                }
            } else {

                collapse(expandedLayout, userID, arrow);
            }
        }
    }

    /**
     * Expands only when an adapter and client exist and the client has at least one action id;
     * otherwise the request becomes a collapse, so a tap never opens the panel without action
     * data.
     */
    private void showLiveViewLayout(String userID, LinearLayout expandedLayout, ImageView arrow) {

        if (mapAdapter != null && consumerClient != null && consumerClient.getActionIDs() != null && consumerClient.getActionIDs().size() > 0) {

            // Shows the arrow again, since updateData hides it on pages that have no expandable
            // content.
            arrow.setVisibility(View.VISIBLE);
            expand(expandedLayout, userID, arrow);
        } else {

            hideLiveViewLayout(userID, expandedLayout, arrow);
        }
    }

    /**
     * Animates a hidden panel from 1 px up to its measured wrap height. It does nothing if the
     * panel is already visible, so repeated taps do not restart the animation.
     */
    public void expand(View v, String userID, ImageView arrow) {

        if (v.getVisibility() != View.VISIBLE) {

            v.setVisibility(View.VISIBLE);

            //Get the height of the view when is set to WRAP_CONTENT
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measured after the panel is made visible, so the height reflects the content it
            // holds right now.
            final int targetHeight = v.getMeasuredHeight();

            //Set the height to 1 px before animating
            v.getLayoutParams().height = 1;

            //Generate an animation for increase the height of the view
            Animation a = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    // interpolatedTime reaches exactly 1 only on the final frame, which restores
                    // WRAP_CONTENT so later content changes can resize the panel.
                    if (interpolatedTime == 1) {

                        //Restore WRAP_CONTENT on the last frame
                        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {

                        // Height grows with the interpolated time: a 300 px target at 0.5 gives
                        // 150 px.
                        v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                    }

                    //Redraw the layout
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {

                    // Tells the animation framework that the view's bounds change on every frame.
                    return true;
                }
            };

            a.setAnimationListener(animationListener);

            // Cross-fades the arrow from the right-pointing to the down-pointing drawable over the
            // same duration as the height animation.
            Drawable[] layers = new Drawable[2];
            layers[0] = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right_black_18dp);
            layers[1] = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_18dp);

            final TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            arrow.setImageDrawable(transitionDrawable);

            // Duration in milliseconds is twice the height in dp: 300 px at density 2.0 is 150 dp,
            // which gives 300 ms. A zero-height panel gives 0 ms.
            int duration = ((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density)) * 2;
            a.setDuration(duration);

            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(duration);
            v.startAnimation(a);
        }
    }

    /**
     * Shrinks a panel from its last measured height and hides it on the final frame. A panel that
     * is already GONE is left alone, but an INVISIBLE one is still animated.
     */
    public void collapse(View v, String userID, ImageView arrow) {

        if (v.getVisibility() != View.GONE) {

            // On the final frame the view becomes GONE while its height param keeps the last
            // interpolated value; expand sets that height again before it shows the panel.
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    if (interpolatedTime == 1) {

                        v.setVisibility(View.GONE);
                    } else {

                        // Shrinks in step with the interpolated time: 300 px at 0.25 gives 300 -
                        // 75 = 225 px.
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {

                    return true;
                }
            };

            a.setAnimationListener(animationListener);

            // Reverses expand's layers, so the down arrow fades to the right arrow.
            Drawable[] layers = new Drawable[2];
            layers[0] = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_18dp);
            layers[1] = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right_black_18dp);

            final TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            arrow.setImageDrawable(transitionDrawable);

            // Uses the same dp-based timing as expand, so opening and closing one panel take equal
            // time.
            int duration = ((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density)) * 2;
            a.setDuration(duration);

            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(duration);
            v.startAnimation(a);
        }
    }

    /**
     * Treats the argument as dp and returns pixels scaled by the display density: 10 at density
     * 2.0 returns 20. The float result is truncated toward zero.
     */
    public int pixelToDP(int pixel) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
    }

    /**
     * Measures how tall text would be when wrapped at deviceWidth pixels. It uses a throwaway
     * TextView with the given typeface, a size in sp, and left, right and bottom padding. The
     * height spec is unbounded, so every wrapped line is counted.
     */
    public static int getHeight(Context context, CharSequence text, int textSize, int deviceWidth, Typeface typeface, int padding) {
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, padding);

        textView.setTypeface(typeface);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // AT_MOST lets short text stay narrower than deviceWidth while long text wraps at that
        // width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * Binds a page and does nothing while mapAdapter is null. The collapsed row is filled first,
     * then the expanded panel, and then the code decides whether the row can be tapped.
     */
    private void updateData(String userID, String actionID, ViewHolder viewHolder) {

        if (mapAdapter != null) {

            updateActionDetail(viewHolder, userID, actionID);

            updateExpandedLayout(viewHolder, actionID, userID);

            // The row can expand when the adapter wants a summary or user info for this action, or
            // when the client shows a summary for its status while live sharing is on and exactly
            // one user is tracked.
            if (!mapAdapter.showActionSummaryForActionID(draneTecMapFragment, actionID) &&
                    !mapAdapter.showUserInfoForActionID(draneTecMapFragment, actionID) &&
                    !(consumerClient.showSummaryForActionStatus(actionID) && mapAdapter.enableLiveLocationSharingView() && consumerClient.getUserIDs().size() == 1)

                    ) {
                // No expanded view, hence disable expand for view item

                viewHolder.detailView.setClickable(false);
                viewHolder.arrow.setVisibility(View.GONE);
            } else {

                // Arrow visibility is left unchanged here; showLiveViewLayout makes it visible
                // when the panel opens.
                viewHolder.detailView.setClickable(true);
            }
        }
    }

    /**
     * Fills the collapsed row: progress ring, status sentence, call button or own-user styling,
     * and either the ETA with remaining distance or the final duration with distance. The whole
     * row is hidden when the adapter declines to show detail for this action.
     */
    private void updateActionDetail(final ViewHolder viewHolder, String userID, String actionID) {

        if (mapAdapter.showActionDetailForActionID(draneTecMapFragment, actionID)) {

            viewHolder.circularProgressBar.setProgress(consumerClient.getActionProgress(actionID));

            // The adapter's override text is fetched next but applied only after the sentence is
            // built, so a non-empty override replaces every rewrite below.
            String actionStatus = consumerClient.getActionDisplayStatusText(actionID);

            String statusTextForCurrentAction = mapAdapter.getActionStatusForActionID(draneTecMapFragment, actionID, actionStatus);

            if (mapAdapter.enableLiveLocationSharingView()) {

                ExpandedUser user = consumerClient.getUser(userID);

                if (user != null) {

                    // Only the first space-separated token is used: a name "Alex Kim" becomes
                    // "Alex".
                    String userFirstName = user.getName();
                    if (!HTTextUtils.isEmpty(userFirstName)) {

                        StringTokenizer stringTokenizer = new StringTokenizer(userFirstName, " ");
                        userFirstName = stringTokenizer.nextToken();
                    }

                    // A case-insensitive match with the id from the static getUserId call marks
                    // this page as the device user's own page.
                    if (userID.equalsIgnoreCase(DraneTec.getUserId())) {

                        viewHolder.circularProgressBar.setCircleProgressColor(ContextCompat.getColor(context, R.color.violet));

                        // Only these exact labels are rewritten, compared ignoring case: "On the
                        // way" becomes "You are on the way".
                        if (actionStatus.equalsIgnoreCase("on the way") || actionStatus.equalsIgnoreCase("leaving now") || actionStatus.equalsIgnoreCase("arriving")) {

                            actionStatus = "You are " + actionStatus.toLowerCase();
                        } else if (actionStatus.equalsIgnoreCase("arrived")) {

                            actionStatus = "You've arrived";
                        } else if (consumerClient.isActionCompleted(actionID)) {

                            // For completed actions this chooses the stopped-sharing icon and text
                            // when the expected and completed places are apart; otherwise it shows
                            // the reached icon with an arrival message.
                            if (consumerClient.isExpectedPlaceAndCompletedPlaceAway(actionID)) {

                                actionStatus = "Location sharing stopped";
                                viewHolder.locationSharingStatusIcon.setVisibility(View.VISIBLE);
                                viewHolder.locationSharingStatusIcon.setImageResource(R.drawable.ic_location_sharing_stopped);
                            } else {

                                viewHolder.locationSharingStatusIcon.setVisibility(View.VISIBLE);
                                viewHolder.locationSharingStatusIcon.setImageResource(R.drawable.ic_reached);
                                actionStatus = "You've arrived";
                            }

                        }

                        // Hide user call button for self
                        viewHolder.loadingImage.setVisibility(View.GONE);
                        // Also clears any animation set on the loading image.
                        viewHolder.loadingImage.clearAnimation();
                        viewHolder.userContactNumberRippleView.setVisibility(View.GONE);
                        viewHolder.userContactNumberRippleView.setOnClickListener(null);
                    } else {

                        // Other users get a call button when the adapter allows one and a phone
                        // number is known.
                        updateUserCallButton(viewHolder, userID, actionID);

                        if (!HTTextUtils.isEmpty(userFirstName)) {

                            if (actionStatus.equalsIgnoreCase("on the way") || actionStatus.equalsIgnoreCase("leaving now") || actionStatus.equalsIgnoreCase("arriving")) {

                                // With a first name "Alex", "Arriving" becomes "Alex is arriving".
                                // If the name is empty, the client's status text is kept as is.
                                actionStatus = userFirstName + " is " + actionStatus.toLowerCase();
                            } else if (actionStatus.equalsIgnoreCase("arrived")) {

                                actionStatus = userFirstName + " has arrived";
                            } else if (consumerClient.isActionCompleted(actionID)) {

                                if (consumerClient.isExpectedPlaceAndCompletedPlaceAway(actionID)) {

                                    actionStatus = userFirstName + " stopped location sharing";
                                } else {

                                    actionStatus = userFirstName + " has arrived";
                                }
                            }
                        }

                        // The status icon appears only on the device user's own page.
                        viewHolder.locationSharingStatusIcon.setVisibility(View.GONE);
                    }
                }
            } else {

                // Without live sharing, the call button is decided for every user, the device user
                // included.
                updateUserCallButton(viewHolder, userID, actionID);
            }

            if (!HTTextUtils.isEmpty(statusTextForCurrentAction)) {

                actionStatus = statusTextForCurrentAction;
            }

            viewHolder.actionStatusTextView.setText(actionStatus);

            // Completed actions show the total duration and the distance covered; live actions
            // show the ETA and the remaining distance.
            if (consumerClient.isActionCompleted(actionID)) {

                String timeText = consumerClient.getActionDurationString(context, actionID);

                if (!HTTextUtils.isEmpty(timeText)) {
                    viewHolder.timeTextView.setVisibility(View.VISIBLE);
                    viewHolder.timeTextView.setText(timeText);
                } else {

                    viewHolder.timeTextView.setVisibility(View.GONE);
                }

                String distanceText = consumerClient.getActionDistanceString(context, actionID);

                if (!HTTextUtils.isEmpty(distanceText)) {

                    // A distance string d is shown as "( d )".
                    viewHolder.distanceTextView.setText("( " + distanceText + " )");
                    viewHolder.distanceTextView.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.distanceTextView.setVisibility(View.GONE);
                }
            } else {

                String eta = consumerClient.getFormattedETA(context, actionID);

                if (!HTTextUtils.isEmpty(eta)) {

                    // The ETA is prefixed with "ETA ", and the remaining distance d is shown as "(
                    // d away )".
                    viewHolder.timeTextView.setText("ETA " + eta);
                    viewHolder.timeTextView.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.timeTextView.setVisibility(View.GONE);
                }

                String distanceText = consumerClient.getActionRemainingDistance(context, actionID);

                if (!HTTextUtils.isEmpty(distanceText)) {

                    viewHolder.distanceTextView.setText("( " + distanceText + " away )");
                    viewHolder.distanceTextView.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.distanceTextView.setVisibility(View.GONE);
                }
            }
            viewHolder.actionDetailLayout.setVisibility(View.VISIBLE);
        } else {

            viewHolder.actionDetailLayout.setVisibility(View.GONE);
        }
    }

    private void updateUserCallButton(final ViewHolder viewHolder, String userID, final String actionID) {

        if (mapAdapter.showCallButtonForActionID(draneTecMapFragment, actionID)) {

            // The user is captured at bind time; the listener checks the phone number again when
            // the button is tapped.
            final User user = consumerClient.getUser(userID);
            if (user != null && !HTTextUtils.isEmpty(user.getPhone())) {

                viewHolder.userContactNumberRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView view) {

                        if (!HTTextUtils.isEmpty(user.getPhone())) {

                            // ACTION_DIAL opens a dialer with the number filled in and needs no
                            // call permission.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri uri = Uri.parse("tel:" + user.getPhone());
                            intent.setData(uri);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // If no activity handles the first intent, a second dial intent
                                // built from the same uri is tried, and a short toast follows if
                                // that fails too.
                                try {
                                    Intent nonTelephoneIntent = new Intent(Intent.ACTION_DIAL, uri);
                                    context.startActivity(nonTelephoneIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(context, "Please install a phone application", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // The callback is told of the tap even when no number was dialed, with
                        // null as its second argument.
                        if (mapFragmentCallback != null && mapFragmentCallback.get() != null) {
                            mapFragmentCallback.get().onCallButtonClicked(draneTecMapFragment, null);
                        }
                    }
                });
                viewHolder.userContactNumberRippleView.setVisibility(View.VISIBLE);
            } else {

                // With no user or no phone number, the button is hidden and its earlier listener
                // stays attached.
                viewHolder.userContactNumberRippleView.setVisibility(View.GONE);
            }
        } else {

            viewHolder.userContactNumberRippleView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: updateBottomLayout runs last and hides userInfoLayout when live sharing is
     * on, undoing any VISIBLE that updateUserInfo set.
     */
    private void updateExpandedLayout(final ViewHolder viewHolder, String actionID, String userID) {

        // Fetched once for the summary section, which reads action.getId() and so needs a non-null
        // action.
        final Action action = consumerClient.getAction(actionID);

        updateLiveLayout(viewHolder, actionID, userID);

        /*------------------------------- Action Start Address | Action End Address -------------------------------*/

        updateActionSummaryDetail(viewHolder, action);

        /*------------------------------- Last Updated Time -------------------------------*/

        updateBottomLayout(viewHolder, userID, actionID);
    }

    private void updateLiveLayout(final ViewHolder viewHolder, final String actionID, final String userID) {

        // Live stats and user info appear only when the adapter wants user info for this action
        // and the client knows the user; otherwise all three user sections are hidden.
        if (mapAdapter.showUserInfoForActionID(draneTecMapFragment, actionID) && consumerClient.getUser(userID) != null) {

            if (!consumerClient.isActionCompleted(actionID)) {

                // Speed is written only when the user has a last location; otherwise the label
                // keeps its previous text.
                if (consumerClient.getUser(userID) != null && consumerClient.getUser(userID).getLastLocation() != null) {

                    Float speed = consumerClient.getUser(userID).getDisplay().getSpeed();
                    String distanceUnit = consumerClient.getAction(actionID).getDistanceUnit();

                    // Speed is converted as metres per second: 10 becomes round(22.4) = 22 mph or
                    // round(36.0) = 36 kmph. A null or negative speed shows 0.
                    if (speed != null && speed >= 0) {

                        // Miles are used only when the action's unit is "mi", ignoring case; any
                        // other or empty unit gives kilometres.
                        if (!HTTextUtils.isEmpty(distanceUnit) && distanceUnit.equalsIgnoreCase("mi")) {

                            viewHolder.speedTextView.setText(String.valueOf(Math.round(speed * 2.24)) + " mph");
                        } else {

                            viewHolder.speedTextView.setText(String.valueOf(Math.round(speed * 3.6)) + " kmph");
                        }
                    } else {

                        if (!HTTextUtils.isEmpty(distanceUnit) && distanceUnit.equalsIgnoreCase("mi")) {

                            viewHolder.speedTextView.setText("0 mph");
                        } else {

                            viewHolder.speedTextView.setText("0 kmph");
                        }
                    }
                }

                // Makes sure a Handler exists before removeCallbacks and startElapsedTimeTimer,
                // because both call get(actionID) on this map.
                if (elapsedTimeHandler.get(actionID) == null) {

                    elapsedTimeHandler.put(actionID, new Handler());
                }

                // Cancels the previous ticker for this action. Every refresh binds the same action
                // again, and without this step each bind would add another ticker and the clock
                // would run faster.
                if (elapsedTimeRunnable.get(actionID) != null) {

                    elapsedTimeHandler.get(actionID).removeCallbacks(elapsedTimeRunnable.get(actionID));
                }

                // The new ticker starts from the action's current duration, so each refresh also
                // resyncs the displayed clock.
                startElapsedTimeTimer(viewHolder, actionID);

                String distanceString = consumerClient.getActionDistanceString(context, actionID);

                if (!HTTextUtils.isEmpty(distanceString)) {

                    viewHolder.distanceTravelledTextView.setText(distanceString);
                } else {

                    // When the client has no distance string yet, this shows 0 with the unit from
                    // the action's display data.
                    viewHolder.distanceTravelledTextView.setText("0 " + consumerClient.getAction(actionID).getActionDisplay().getDistanceUnit());
                }

                Integer batteryPercent = consumerClient.getUser(userID).getDisplay().getBattery();

                if (batteryPercent != null) {

                    viewHolder.batteryTextView.setText(batteryPercent + "%");
                } else {

                    viewHolder.batteryTextView.setText("0%");
                }

                viewHolder.userExtraInfoLayout.setVisibility(View.VISIBLE);
            } else {

                // A runnable is stored only after its handler exists, so this null check also
                // covers the handler lookup. Completed actions stop ticking here.
                if (elapsedTimeRunnable.get(actionID) != null) {

                    elapsedTimeHandler.get(actionID).removeCallbacks(elapsedTimeRunnable.get(actionID));
                }
                viewHolder.userExtraInfoLayout.setVisibility(View.GONE);
            }

            // User info is refreshed in both the live and the completed branch.
            updateUserInfo(viewHolder, actionID, userID);
        } else {

            viewHolder.userInfoLayout.setVisibility(View.GONE);
            viewHolder.userExtraInfoLayout.setVisibility(View.GONE);
            viewHolder.userLastUpdatedTimeSeparate.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a runnable that ticks once a second and shows the action's duration as HH:mm:ss. An
     * empty action id starts nothing, and a Handler for the id must already be in
     * elapsedTimeHandler.
     */
    private void startElapsedTimeTimer(final ViewHolder viewHolder, final String actionID) {

        if (!HTTextUtils.isEmpty(actionID)) {

            // The duration is formatted as a Date in UTC, so the milliseconds read as a clock:
            // 3,725,000 ms gives "01:02:05". Without the UTC zone, the device's offset would be
            // added.
            final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A one-element array lets the anonymous runnable keep updating the count between
            // ticks.
            final long[] milliSeconds = {consumerClient.getAction(actionID).getCurrentDurationInMilliSeconds()};

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    // While the action is live, each tick adds 1000 ms locally instead of asking
                    // the client; once it completes, the client's final duration is used.
                    if (consumerClient.isActionCompleted(actionID)) {

                        milliSeconds[0] = consumerClient.getAction(actionID).getCurrentDurationInMilliSeconds();
                    } else {

                        milliSeconds[0] += 1000L;
                    }

                    final String date = df.format(new Date(milliSeconds[0]));
                    if (!HTTextUtils.isEmpty(date)) {

                        viewHolder.elapsedTimeTextView.setText(date);
                    } else {

                        viewHolder.elapsedTimeTextView.setText("00:00:00");
                    }

                    // The runnable reschedules itself every second until the action completes,
                    // then stops.
                    if (consumerClient.isActionCompleted(actionID)) {

                        elapsedTimeHandler.get(actionID).removeCallbacks(this);

                    } else {

                        elapsedTimeHandler.get(actionID).postDelayed(this, 1000);
                    }
                }
            };

            // Replaces any earlier runnable for this action; the first tick runs one second after
            // the start.
            elapsedTimeRunnable.put(actionID, runnable);
            elapsedTimeHandler.get(actionID).postDelayed(elapsedTimeRunnable.get(actionID), 1000);
        }
    }

    /**
     * Fills in the name, photo and last-updated text, and does nothing when the name is empty. It
     * expects getUser to return a user; updateLiveLayout checks that before calling.
     */
    private void updateUserInfo(ViewHolder viewHolder, String actionID, String userID) {

        User user = consumerClient.getUser(userID);

        if (!HTTextUtils.isEmpty(user.getName())) {

            viewHolder.userName.setText(Utils.toCamelCase(user.getName()));

            // The photo is set only on the first bind of a user id: a placeholder is shown, then
            // an async download fills the same image view if a photo is known.
            if (!previousUserIDs.contains(userID)) {

                previousUserIDs.add(userID);
                viewHolder.userProfileImage.setImageResource(R.drawable.ht_profile_image);
                if (user.getPhoto() != null) {
                    new HTDownloadImageTask(viewHolder.userProfileImage, context).execute(user.getPhoto());
                }
            }

            if (user.getLastHeartbeatAt() != null && !consumerClient.isActionCompleted(actionID)) {

                // Age of the last heartbeat, truncated. 150,000 ms gives 150 s and 2 minutes, so
                // minutes are shown; 45,000 ms gives 0 minutes, so seconds are shown.
                long diff = new Date().getTime() - user.getLastHeartbeatAt().getTime();
                long seconds = diff / 1000;
                long minutes = seconds / 60;

                if (mapAdapter.enableLiveLocationSharingView()) {

                    // With live sharing on, the time goes in the standalone line and the user info
                    // block is hidden.
                    if (userList.contains(userID)) {

                        viewHolder.userInfoLayout.setVisibility(View.GONE);
                        viewHolder.userLastUpdatedTimeSeparate.setVisibility(View.VISIBLE);
                        if (minutes > 0) {

                            viewHolder.userLastUpdatedTimeSeparate.setText("Last updated " + minutes + " minutes ago");
                        } else {

                            viewHolder.userLastUpdatedTimeSeparate.setText("Last updated " + seconds + " seconds ago");
                        }
                    }
                } else {

                    viewHolder.userInfoLayout.setVisibility(View.VISIBLE);
                    if (minutes > 0) {

                        viewHolder.userLastUpdatedTime.setText("Last updated " + minutes + " minutes ago");
                    } else {

                        viewHolder.userLastUpdatedTime.setText("Last updated " + seconds + " seconds ago");
                    }
                }
            } else {

                // For a completed action or a missing heartbeat, both last-updated lines are
                // hidden; the info block is shown only for completed actions.
                if (consumerClient.isActionCompleted(actionID)) {

                    viewHolder.userInfoLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.userLastUpdatedTimeSeparate.setVisibility(View.GONE);
                viewHolder.userLastUpdatedTime.setVisibility(View.GONE);
            }
        }
    }

    /*---------------------------------------------------------- View Holder ----------------------------------------------------------*/

    private class ViewHolder {

        /*------------------------------- COLLAPSED LAYOUT -------------------------------*/

        LinearLayout detailView;

        RelativeLayout progressLayout;

        CircularSeekBar circularProgressBar;

        ImageView actionDetailIcon;

        ImageView locationSharingStatusIcon;

        ImageView loadingImage;

        TextView actionStatusTextView;

        TextView timeTextView;

        TextView distanceTextView;

        ImageView arrow;

        /*------------------------------- EXPANDED LAYOUT -------------------------------*/

        LinearLayout expandedLayout;

        TextView userLastUpdatedTimeSeparate;

        /*------------------------------- Live View -------------------------------*/

        private RelativeLayout actionDetailLayout;

        private RippleView userContactNumberRippleView;

        /*---------------- User Extra Info Layout --------------------*/

        private RelativeLayout userExtraInfoLayout;

        private LinearLayout elapsedTimeLayout;

        private LinearLayout batteryLayout;

        private LinearLayout speedLayout;

        private LinearLayout distanceTravelledLayout;

        private TextView elapsedTimeTextView;

        private TextView batteryTextView;

        private TextView speedTextView;

        private TextView distanceTravelledTextView;

        /*---------------- User Info Layout --------------------*/

        private RelativeLayout userInfoLayout;

        private HTCircleImageView userProfileImage;

        private TextView userName;

        private TextView userLastUpdatedTime;

        /*---------------- Action Summary Layout --------------------*/

        private RelativeLayout actionSummaryLayout;

        private TextView actionStartAddressTextView;

        private TextView actionStartTimeTextView;

        private TextView actionEndAddressTextView;

        private TextView actionEndTimeTextView;

        /**
         * Looks up every child view once, so later binds reuse the same references.
         */
        ViewHolder(View view, String userID) {

            initViews(view, userID);
        }

        void initViews(final View view, final String userID) {
            detailView = (LinearLayout) view.findViewById(R.id.detail_view);
            expandedLayout = (LinearLayout) view.findViewById(R.id.expanded_layout);

            detailView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the position tag at click time, because instantiateItem sets it after
                    // this holder is built.
                    int position = Integer.valueOf(view.getTag().toString().substring(6));

                    // With live sharing on and the device user missing from userList, every
                    // position except 0 shifts down by one before isExpanded is indexed: tapping
                    // page 3 toggles entry 2.
                    if (mapAdapter.enableLiveLocationSharingView() && !userList.contains(DraneTec.getUserId()) && position != 0) {

                        position = position - 1;
                    }

                    // Records the new state even when showLiveViewLayout falls back to collapsing.
                    if (isExpanded.get(position)) {

                        hideLiveViewLayout(userID, expandedLayout, arrow);
                        isExpanded.set(position, false);
                    } else {

                        showLiveViewLayout(userID, expandedLayout, arrow);
                        isExpanded.set(position, true);
                    }
                }
            });

            initActionDetailLayout(view);

            initLiveViewLayout(view);

            initActionSummaryLayout(view);
        }

        void initActionDetailLayout(View view) {

            actionDetailLayout = (RelativeLayout) view.findViewById(R.id.action_detail_layout);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
            circularProgressBar = (CircularSeekBar) view.findViewById(R.id.circle_progress_bar);
            actionDetailIcon = (ImageView) view.findViewById(R.id.action_detail_icon);
            userContactNumberRippleView = (RippleView) view.findViewById(R.id.user_contact_number_ripple_view);
            locationSharingStatusIcon = (ImageView) view.findViewById(R.id.location_sharing_status_icon);
            loadingImage = (ImageView) view.findViewById(R.id.loading_image);
            actionStatusTextView = (TextView) view.findViewById(R.id.action_status);
            timeTextView = (TextView) view.findViewById(R.id.time);
            distanceTextView = (TextView) view.findViewById(R.id.distance);
            arrow = (ImageView) view.findViewById(R.id.arrow);
        }

        void initLiveViewLayout(View view) {

            initUserExtraInfoLayout(view);

            initUserInfoLayout(view);

            initBottomLayout(view);
        }

        void initUserExtraInfoLayout(View view) {

            userExtraInfoLayout = (RelativeLayout) view.findViewById(R.id.user_extra_info_layout);
            elapsedTimeLayout = (LinearLayout) view.findViewById(R.id.elapsed_time_layout);
            distanceTravelledLayout = (LinearLayout) view.findViewById(R.id.distance_travelled_layout);
            speedLayout = (LinearLayout) view.findViewById(R.id.speed_layout);
            batteryLayout = (LinearLayout) view.findViewById(R.id.battery_layout);

            elapsedTimeTextView = (TextView) view.findViewById(R.id.elapsed_time);
            distanceTravelledTextView = (TextView) view.findViewById(R.id.distance_travelled);
            speedTextView = (TextView) view.findViewById(R.id.speed);
            batteryTextView = (TextView) view.findViewById(R.id.battery);
        }

        void initUserInfoLayout(View view) {

            userInfoLayout = (RelativeLayout) view.findViewById(R.id.user_info_layout);
            userProfileImage = (HTCircleImageView) view.findViewById(R.id.user_profile_image);
            userName = (TextView) view.findViewById(R.id.user_name);
            userLastUpdatedTime = (TextView) view.findViewById(R.id.last_updated_time);
            userLastUpdatedTimeSeparate = (TextView) view.findViewById(R.id.last_updated_time_separate);
        }

        void initActionSummaryLayout(View view) {

            actionSummaryLayout = (RelativeLayout) view.findViewById(R.id.action_summary_layout);
            actionStartAddressTextView = (TextView) view.findViewById(R.id.action_start_address);
            actionStartTimeTextView = (TextView) view.findViewById(R.id.action_start_time);
            actionEndAddressTextView = (TextView) view.findViewById(R.id.action_end_address);
            actionEndTimeTextView = (TextView) view.findViewById(R.id.action_end_time);
        }

        /**
         * Looks up the same last_updated_time_separate view that initUserInfoLayout already
         * assigned.
         */
        private void initBottomLayout(View view) {

            userLastUpdatedTimeSeparate = (TextView) view.findViewById(R.id.last_updated_time_separate);
        }

    }

    /**
     * Shows the start and end places when the client allows a summary for this action's status and
     * either the adapter asks for one or live sharing is on with a single tracked user.
     */
    private void updateActionSummaryDetail(final ViewHolder viewHolder, final Action action) {

        if (consumerClient.showSummaryForActionStatus(action.getId()) && (mapAdapter.showActionSummaryForActionID(draneTecMapFragment, action.getId()) || (mapAdapter.enableLiveLocationSharingView() && consumerClient.getUserIDs().size() == 1))) {

            // The place name is preferred unless it is empty or digits only; for example, a name
            // "42" falls back to the full address.
            if (!HTTextUtils.isEmpty(ActionUtils.getCompletedPlaceAddress(action))) {

                if (!HTTextUtils.isEmpty(ActionUtils.getCompletedPlaceName(action)) && !TextUtils.isDigitsOnly(ActionUtils.getCompletedPlaceName(action))) {

                    viewHolder.actionEndAddressTextView.setText(ActionUtils.getCompletedPlaceName(action));
                } else {

                    viewHolder.actionEndAddressTextView.setText(ActionUtils.getCompletedPlaceAddress(action));
                }
                viewHolder.actionEndTimeTextView.setText(action.getActionEndTimeDisplayString());

                // Tapping the time does the same as tapping the address.
                viewHolder.actionEndTimeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        viewHolder.actionEndAddressTextView.performClick();
                    }
                });

                viewHolder.actionEndAddressTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A "close" tag means collapsed, and a tap expands to the full address on
                        // up to 5 lines with a down arrow. Any other tag, including the initial
                        // null, counts as open, so the first tap collapses to the one-line short
                        // form with a right arrow.
                        if (viewHolder.actionEndAddressTextView.getTag() != null && viewHolder.actionEndAddressTextView.getTag().equals("close")) {

                            viewHolder.actionEndAddressTextView.setText(ActionUtils.getCompletedPlaceAddress(action));
                            viewHolder.actionEndAddressTextView.setMaxLines(5);
                            viewHolder.actionEndAddressTextView.setTag("open");
                            viewHolder.actionEndAddressTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_18dp, 0);
                        } else {

                            if (!HTTextUtils.isEmpty(ActionUtils.getCompletedPlaceName(action)) && !TextUtils.isDigitsOnly(ActionUtils.getCompletedPlaceName(action))) {

                                viewHolder.actionEndAddressTextView.setText(ActionUtils.getCompletedPlaceName(action));
                            } else {

                                viewHolder.actionEndAddressTextView.setText(ActionUtils.getCompletedPlaceAddress(action));
                            }
                            viewHolder.actionEndAddressTextView.setMaxLines(1);
                            viewHolder.actionEndAddressTextView.setTag("close");
                            viewHolder.actionEndAddressTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_18dp, 0);
                        }
                    }
                });
            }

            // The start place follows the same name, address and toggle rules as the end place.
            if (!HTTextUtils.isEmpty(ActionUtils.getStartedPlaceAddress(action))) {

                if (!HTTextUtils.isEmpty(ActionUtils.getStartedPlaceName(action)) && !TextUtils.isDigitsOnly(ActionUtils.getStartedPlaceName(action))) {

                    viewHolder.actionStartAddressTextView.setText(ActionUtils.getStartedPlaceName(action));
                } else {

                    viewHolder.actionStartAddressTextView.setText(ActionUtils.getStartedPlaceAddress(action));
                }
                viewHolder.actionStartAddressTextView.setText(ActionUtils.getStartedPlaceAddress(action));
                viewHolder.actionStartTimeTextView.setText(action.getActionStartTimeDisplayString());

                viewHolder.actionStartTimeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        viewHolder.actionStartAddressTextView.performClick();
                    }
                });

                viewHolder.actionStartAddressTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same open and close toggle as the end address, keyed on this view's own
                        // tag.
                        if (viewHolder.actionStartAddressTextView.getTag() != null && viewHolder.actionStartAddressTextView.getTag().equals("close")) {

                            viewHolder.actionStartAddressTextView.setText(ActionUtils.getStartedPlaceAddress(action));
                            viewHolder.actionStartAddressTextView.setMaxLines(5);
                            viewHolder.actionStartAddressTextView.setTag("open");
                            viewHolder.actionStartAddressTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_18dp, 0);
                        } else {

                            if (!HTTextUtils.isEmpty(ActionUtils.getStartedPlaceName(action)) && !TextUtils.isDigitsOnly(ActionUtils.getStartedPlaceName(action))) {

                                viewHolder.actionStartAddressTextView.setText(ActionUtils.getStartedPlaceName(action));
                            } else {

                                viewHolder.actionStartAddressTextView.setText(ActionUtils.getStartedPlaceAddress(action));
                            }
                            viewHolder.actionStartAddressTextView.setMaxLines(1);
                            viewHolder.actionStartAddressTextView.setTag("close");
                            viewHolder.actionStartAddressTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_18dp, 0);
                        }
                    }
                });
            }

            // The block is shown whenever the condition holds, even when neither address is known.
            viewHolder.actionSummaryLayout.setVisibility(View.VISIBLE);
        } else {

            viewHolder.actionSummaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With live sharing on and a known user, this hides userInfoLayout. It also hides the
     * standalone last-updated line on the device user's own page when that user is in userList.
     */
    private void updateBottomLayout(ViewHolder viewHolder, String userID, String actionID) {

        if (mapAdapter.enableLiveLocationSharingView() && consumerClient.getUser(userID) != null) {

            viewHolder.userInfoLayout.setVisibility(View.GONE);

            if (userList.contains(DraneTec.getUserId()) && userID.equals(DraneTec.getUserId())) {

                viewHolder.userLastUpdatedTimeSeparate.setVisibility(View.GONE);
            }
        }
    }
}
