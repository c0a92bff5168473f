/*
 * Fills a ViewPager with one page per tracked user id, showing an action's progress, ETA or
 * status, and optional live stats such as elapsed time, distance, speed and battery. Each page is
 * inflated in instantiateItem, bound through a ViewHolder, and refreshed in place by
 * getItemPosition, which re-runs updateData with the user's last action id from the
 * ConsumerClient. The map adapter decides, per action id, which sections are shown. Tapping a
 * page's detail view toggles an animated expanded section, tracked per position in isExpanded. A
 * per-action Handler ticks the elapsed-time text once a second until the action completes.
 */
package com.dranetec.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.utils.HTCircleImageView;
import com.dranetec.lib.internal.consumer.utils.HTDownloadImageTask;
import com.dranetec.lib.internal.consumer.view.CircularSeekBar;
import com.dranetec.lib.internal.consumer.view.WrappingViewPager;
import com.dranetec.lib.models.ExpandedUser;
import com.dranetec.lib.models.User;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/*
    This class is used to show data while DraneTec SDK with lls feature is active.
 */
public class ViewPagerLLSAdapter extends PagerAdapter {
    private static final String TAG = ViewPagerLLSAdapter.class.getSimpleName();

    /**
     * Taken from the map fragment in the constructor and used for inflating, resources and image
     * downloads.
     */
    private Context context;
    private DraneTecMapFragment draneTecMapFragment;
    /**
     * Held weakly, so this adapter does not by itself keep the callback object reachable; each
     * setter call wraps the new callback in a fresh reference.
     */
    private WeakReference<MapFragmentCallback> mapFragmentCallback;
    private ConsumerClient consumerClient;
    private DraneTecMapAdapter mapAdapter;
    /**
     * The caller's list itself is stored, not a copy, so the page count and the user behind each
     * position follow whatever the caller later does to that list.
     */
    private List<String> users = new ArrayList<>();
    /**
     * One expanded flag per page position; instantiateItem grows it with false entries, and the
     * detail view's click listener reads and flips it.
     */
    private List<Boolean> isExpanded = new ArrayList<>();
    /**
     * Keyed by action id; holds the runnable currently scheduled for that action, so it can be
     * removed before a new one is posted.
     */
    private HashMap<String, Runnable> elapsedTimeRunnable = new HashMap<>();
    /**
     * Keyed by action id; a Handler is created lazily the first time an action's live stats are
     * shown and is reused afterwards.
     */
    private HashMap<String, Handler> elapsedTimeHandler = new HashMap<>();
    /**
     * User ids whose profile image has already been requested, so each user's photo download
     * starts at most once for the life of this adapter.
     */
    private List<String> previousUserList = new ArrayList<>();
    /**
     * Starts at -1, which no page index matches, so the first setPrimaryItem call always records
     * the position and requests a layout.
     */
    private int mCurrentPosition = -1;

    /**
     * Animation listener to track expanded layout animation finish.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // Runs after every expand or collapse, because both animations share this listener; the
        // map padding is updated 2500 ms later on the calling thread's Handler.
        @Override
        public void onAnimationEnd(Animation animation) {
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

    /**
     * Context is read from the fragment here, so the fragment must already be attached or later
     * inflation and resource lookups have no context to use.
     */
    public ViewPagerLLSAdapter(DraneTecMapFragment draneTecMapFragment, ConsumerClient consumerClient, DraneTecMapAdapter mapAdapter, MapFragmentCallback mapFragmentCallback, List<String> users) {
        this.draneTecMapFragment = draneTecMapFragment;
        this.context = draneTecMapFragment.getContext();
        this.consumerClient = consumerClient;
        this.mapAdapter = mapAdapter;
        this.users = users;
        this.mapFragmentCallback = new WeakReference<>(mapFragmentCallback);
    }

    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {
        this.mapFragmentCallback = new WeakReference<>(mapFragmentCallback);
    }

    public void setMapAdapter(DraneTecMapAdapter mapAdapter) {
        this.mapAdapter = mapAdapter;
    }

    @Override
    public int getCount() {
        // Page count follows the size of the users list at the time the pager asks.
        return users.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view is attached by container.addView further down.
        View view = layoutInflater.inflate(R.layout.viewpager_lls_item, null);
        // Adds a collapsed entry for each page up to this one seen for the first time.
        while (isExpanded.size() <= position) {
            isExpanded.add(false);
        }
        String userId = users.get(position);
        String actionId = consumerClient.getLastActionID(userId);
        ViewHolder viewHolder = new ViewHolder(view, userId);
        // The string tag "myview" plus the index is parsed back later by dropping its first six
        // characters; for example "myview3" yields position 3 in getItemPosition and in the click
        // listener.
        view.setTag("myview" + position);
        // A second, keyed tag stores the ViewHolder so getItemPosition can reuse the bound child
        // views without looking them up again.
        view.setTag(view.getId(), viewHolder);

        // Binding happens before the view joins the container, so the page is populated when it is
        // first laid out.
        updateData(userId, actionId, viewHolder);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Only a change of primary page triggers a relayout; repeated calls for the same position
        // do nothing extra.
        if (position != mCurrentPosition) {
            View view = (View) object;
            WrappingViewPager pager = ((WrappingViewPager) container);
            if (view != null) {
                mCurrentPosition = position;
                // Asks the pager to lay out again so it can fit the newly primary page.
                pager.requestLayout();
            }
        }
    }

    /**
     * Called by the pager for each live page when the data set changes; instead of rebuilding, a
     * page whose position still exists is rebound in place with the current last action id.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        if (view != null && view.getTag() != null) {
            // Recovers the page index from the "myview" tag set in instantiateItem.
            int position = Integer.valueOf(view.getTag().toString().substring(6));
            ViewHolder viewHolder = (ViewHolder) view.getTag(view.getId());
            if (position >= 0 && users.size() > position) {
                String userId = users.get(position);

                String actionId = consumerClient.getLastActionID(userId);

                updateData(userId, actionId, viewHolder);

            } else {
                // POSITION_NONE
                return -2;
            }
        }

        // For a page that was just rebound, or a view with no tag, the superclass answer is
        // returned, which keeps the page where it is.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * This method is used to hide expanded view layout.
     *
     * @param userId
     * @param expandedLayout
     * @param userProfileImage
     * @param markerImage
     */
    public void hideLiveViewLayout(String userId, LinearLayout expandedLayout, final HTCircleImageView userProfileImage, final ImageView markerImage) {
        // With no action ids at all the layout is collapsed whatever its visibility; otherwise
        // only a visible layout is collapsed. collapse itself also skips a layout that is already
        // GONE.
        if (expandedLayout != null) {
            if (consumerClient.getActionIDs() == null || consumerClient.getActionIDs().size() <= 0) {
                collapse(expandedLayout, userId, userProfileImage, markerImage);
            } else if (expandedLayout.getVisibility() == View.VISIBLE) {
                collapse(expandedLayout, userId, userProfileImage, markerImage);
            }
        }
    }

    /**
     * This method is used to show expanded view layout.
     *
     * @param userId
     * @param expandedLayout
     * @param userProfileImage
     * @param markerImage
     */
    private void showLiveViewLayout(String userId, LinearLayout expandedLayout, final HTCircleImageView userProfileImage, final ImageView markerImage) {
        // Expanding needs a map adapter, a consumer client and at least one action id; if any is
        // missing the layout is hidden instead, so a tap never leaves it open without data.
        if (mapAdapter != null && consumerClient != null && consumerClient.getActionIDs() != null && consumerClient.getActionIDs().size() > 0) {
            expand(expandedLayout, userId, userProfileImage, markerImage);
        } else {
            hideLiveViewLayout(userId, expandedLayout, userProfileImage, markerImage);
        }
    }

    /**
     * This is expand transition used to show expanded view layout.
     *
     * @param v
     * @param userId
     * @param userProfileImage
     * @param markerImage
     */
    public void expand(final View v, final String userId, final HTCircleImageView userProfileImage, final ImageView markerImage) {
        // A view that is already visible is left alone, so repeated taps while open do not restart
        // the animation.
        if (v.getVisibility() != View.VISIBLE) {
            v.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The measured height is the final height the animation grows toward.
            final int targetHeight = v.getMeasuredHeight();

            //Set visibility to visible other wise expand transition will not work with  WRAP_CONTENT height
            v.getLayoutParams().height = 1;
            // Height 1 together with VISIBLE lets the first animation frame start from almost
            // nothing instead of the full wrapped height.
            v.setVisibility(View.VISIBLE);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the last frame the height goes back to WRAP_CONTENT so later content
                    // changes can resize the layout; earlier frames use a fraction of the target,
                    // e.g. 200 px at time 0.5 gives 100 px.
                    if (interpolatedTime == 1) {
                        v.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                    }
                    // The profile image fades in while the marker fades out, so at the end the
                    // profile image is fully opaque and the marker is transparent.
                    userProfileImage.setAlpha(interpolatedTime);
                    markerImage.setAlpha(1 - interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setAnimationListener(animationListener);
            // Duration is two milliseconds per dp of height: 300 px on a density-2 screen is 150
            // dp, giving 300 ms.
            animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
            v.startAnimation(animation);
        }
    }

    /**
     * This is collapse transition used to hide expanded view layout.
     *
     * @param v
     * @param userId
     * @param userProfileImage
     * @param markerImage
     */
    public void collapse(final View v, final String userId, final HTCircleImageView userProfileImage, final ImageView markerImage) {
        // Starts from the current measured height and shrinks to zero; a view already GONE is not
        // animated again.
        if (v.getVisibility() != View.GONE) {
            final int initialHeight = v.getMeasuredHeight();
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        // The view is made GONE only on the final frame, so it keeps taking space
                        // until the shrink has finished.
                        v.setVisibility(View.GONE);
                    } else {
                        // Example: an initial height of 240 px at time 0.25 gives 240 - 60 = 180
                        // px.
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                    // Opposite fade to expand: the profile image becomes transparent and the
                    // marker becomes opaque.
                    userProfileImage.setAlpha(1 - interpolatedTime);
                    markerImage.setAlpha(interpolatedTime);
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setAnimationListener(animationListener);
            // Same rule as expand, two milliseconds per dp of the starting height.
            animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
            v.startAnimation(animation);
        }
    }

    /**
     * Treats the argument as a dp value and returns it scaled to pixels by the display density,
     * truncated to an int; at density 2, an input of 10 returns 20.
     */
    public int pixelToDP(int px) {

        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
        return dp;
    }

    /**
     * Measures a throwaway TextView holding the given text, size in sp, typeface and padding
     * (left, right and bottom only), with width capped at deviceWidth and height unbounded, and
     * returns the height it would need.
     */
    public static int getHeight(Context context, CharSequence text, int textSize, int deviceWidth, Typeface typeFace, int padding) {
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, padding);
        textView.setTypeface(typeFace);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }


    /**
     * This method is used to update data as per userId and actionId.
     *
     * @param userId
     * @param actionId
     * @param viewHolder
     */
    private void updateData(String userId, String actionId, ViewHolder viewHolder) {
        // Without a map adapter nothing is bound, because every visibility decision below comes
        // from it.
        if (mapAdapter != null) {
            updateActionDetail(viewHolder, userId, actionId);

            updateExpandedLayout(viewHolder, actionId, userId);

            // When the adapter shows neither the action summary nor user info for this action, the
            // detail view loses its click listener, so tapping the page no longer toggles the
            // expanded layout.
            if (!mapAdapter.showActionSummaryForActionID(draneTecMapFragment, actionId) && !mapAdapter.showUserInfoForActionID(draneTecMapFragment, actionId)) {
                viewHolder.detailView.setOnClickListener(null);
            }
        }
    }

    /**
     * This is used to update action detail layout.
     *
     * @param viewHolder
     * @param userId
     * @param actionId
     */
    private void updateActionDetail(ViewHolder viewHolder, String userId, String actionId) {
        // The whole action detail block is shown or hidden as one unit based on the map adapter's
        // choice for this action id.
        if (mapAdapter.showActionDetailForActionID(draneTecMapFragment, actionId)) {
            //Set the progress of seek bar.
            viewHolder.circularProgressBar.setProgress(consumerClient.getActionProgress(actionId));

            String firstName = null;
            ExpandedUser expandedUser = consumerClient.getUser(userId);

            // The signed-in user's own page gets a different marker image and a violet progress
            // colour.
            if (userId.equalsIgnoreCase(DraneTec.getUserId())) {
                //If consumer client user id is equal to the DraneTec user id then show a different marker
                viewHolder.markerImage.setImageResource(R.drawable.ic_ht_hero_marker_2);
                viewHolder.circularProgressBar.setCircleProgressColor(ContextCompat.getColor(context, R.color.violet));
            }

            if (expandedUser != null) {
                // Only the first space-separated word of the name is kept; for "Ana Maria Lopez"
                // the label shows "Ana".
                firstName = expandedUser.getName();
                if (!HTTextUtils.isEmpty(firstName)) {
                    //Get the first name of user
                    firstName = firstName.split(" ")[0];
                }
            }

            // Label order: the signed-in user always sees the "you" string, then a known first
            // name, and otherwise the generic "friend" string.
            if (userId.equalsIgnoreCase(DraneTec.getUserId())) {
                viewHolder.userName.setText(R.string.you);
            } else if (firstName != null) {
                viewHolder.userName.setText(firstName);
            } else {
                viewHolder.userName.setText(R.string.friend);
            }

            String actionStatus = consumerClient.getActionDisplayStatusText(actionId);
            // The ETA text is shown only while the action is not completed, the expected and
            // completed places are apart, and the display status is not "arrived"; every other
            // case shows a status text instead.
            if (!consumerClient.isActionCompleted(actionId) && consumerClient.isExpectedPlaceAndCompletedPlaceAway(actionId) && !actionStatus.equalsIgnoreCase("arrived")) {
                String eta = consumerClient.getFormattedETA(context, actionId);

                if (!HTTextUtils.isEmpty(eta)) {
                    // An empty ETA hides the time text rather than showing a bare " away".
                    viewHolder.timeTextView.setText(eta + " away");
                    viewHolder.timeTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.timeTextView.setVisibility(View.GONE);
                }
            } else {
                // The map adapter may override the status text; if it returns an empty string, the
                // built-in "arrived" string is used.
                String status = mapAdapter.getActionStatusForActionID(draneTecMapFragment, actionId, actionStatus);
                if (HTTextUtils.isEmpty(status)) {
                    viewHolder.timeTextView.setText(R.string.arrived);
                } else {
                    viewHolder.timeTextView.setText(status);
                }
                viewHolder.timeTextView.setVisibility(View.VISIBLE);
            }
            viewHolder.actionDetailLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This is used to update expanded view level controller.
     *
     * @param viewHolder
     * @param actionId
     * @param userId
     */
    private void updateExpandedLayout(ViewHolder viewHolder, String actionId, String userId) {
        updateLiveLayout(viewHolder, actionId, userId);
    }

    /**
     * This is used to update live stats layout.
     *
     * @param viewHolder
     * @param actionId
     * @param userId
     */
    private void updateLiveLayout(ViewHolder viewHolder, String actionId, String userId) {
        // The live stats block is filled only when the map adapter asks for user info for this
        // action; otherwise it is hidden and no timer is started.
        if (mapAdapter.showUserInfoForActionID(draneTecMapFragment, actionId)) {
            if (consumerClient.getUser(userId) != null && consumerClient.getUser(userId).getLastLocation() != null) {
                Float speed = consumerClient.getUser(userId).getDisplay().getSpeed();
                String distanceUnit = consumerClient.getAction(actionId).getDistanceUnit();
                // A missing or negative speed shows as zero in the action's unit.
                if (speed != null && speed >= 0) {
                    // Speed arrives in metres per second, so 10 m/s shows as round(22.4) = "22
                    // mph" when the unit is "mi" and as round(36.0) = "36 kmph" for any other or
                    // empty unit.
                    if (!HTTextUtils.isEmpty(distanceUnit) && distanceUnit.equalsIgnoreCase("mi")) {
                        //display speed is received in meter per second, so convert it to miles per hour
                        viewHolder.speedTextView.setText(String.valueOf(Math.round(speed * 2.24)) + " mph");
                    } else {
                        //display speed is received in meter per second, so convert it to kilometers per hour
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

            // One Handler per action id is created lazily and kept in the map for later refreshes.
            if (elapsedTimeHandler.get(actionId) == null) {
                elapsedTimeHandler.put(actionId, new Handler());
            }

            // Any runnable already scheduled for this action is removed before a new one is
            // started, so rebinding the page does not leave two timers ticking on the same text.
            if (elapsedTimeRunnable.get(actionId) != null) {
                elapsedTimeHandler.get(actionId).removeCallbacks(elapsedTimeRunnable.get(actionId));
            }

            //Start timer to update ui
            startElapsedTimeTimer(viewHolder, actionId);

            // When the distance text is empty, a zero followed by the action's display distance
            // unit is shown instead.
            String distanceTravelStr = consumerClient.getActionDistanceString(context, actionId);

            if (!HTTextUtils.isEmpty(distanceTravelStr)) {
                viewHolder.distanceTravelledTextView.setText(distanceTravelStr);
            } else {
                viewHolder.distanceTravelledTextView.setText("0" + " " + consumerClient.getAction(actionId).getActionDisplay().getDistanceUnit());
            }

            // A missing user or battery value shows "0%".
            Integer batteryLevel = consumerClient.getUser(userId) != null ? consumerClient.getUser(userId).getDisplay().getBattery() : null;
            if (batteryLevel != null) {
                viewHolder.batteryTextView.setText(batteryLevel + "%");
            } else {
                viewHolder.batteryTextView.setText("0%");
            }

            viewHolder.userExtraInfoLayout.setVisibility(View.VISIBLE);

            // For an action already completed, the timer started just above is cancelled before
            // its first tick, leaving the elapsed text as it was before this rebind.
            if (consumerClient.isActionCompleted(actionId) && elapsedTimeRunnable.get(actionId) != null) {
                elapsedTimeHandler.get(actionId).removeCallbacks(elapsedTimeRunnable.get(actionId));
            }

            // The profile image is refreshed last, and only the first time a user id is seen.
            updateUserInfo(viewHolder, userId);
        } else {
            viewHolder.userExtraInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This is used update ui in every second when elapsed time is shown.
     *
     * @param viewHolder
     * @param actionId
     */
    private void startElapsedTimeTimer(final ViewHolder viewHolder, final String actionId) {
        // An empty action id starts no timer.
        if (!HTTextUtils.isEmpty(actionId)) {
            //Initializing a new SimpleDateFormat with format HH:mm:ss which is used to the ui.
            final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            // Formatting in UTC makes the duration read as clock time from midnight, e.g. 3 723
            // 000 ms formats as "01:02:03"; because HH is the hour of the day, 25 hours shows as
            // "01:00:00".
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A one-element array lets the runnable change the count while the captured variable
            // stays final.
            final long[] milliSeconds = {consumerClient.getAction(actionId).getCurrentDurationInMilliSeconds()};

            Runnable elapsedTime = new Runnable() {

                @Override
                public void run() {
                    // While the action runs, the count advances by one second per tick from the
                    // duration read at start; once it completes, the actual duration from the
                    // client is used instead.
                    if (consumerClient.isActionCompleted(actionId)) {
                        milliSeconds[0] = consumerClient.getAction(actionId).getCurrentDurationInMilliSeconds();
                    } else {
                        milliSeconds[0] += 1000;
                    }

                    String elapsedTime = df.format(new Date(milliSeconds[0]));

                    if (!HTTextUtils.isEmpty(elapsedTime)) {
                        viewHolder.elapsedTimeTextView.setText(elapsedTime);
                    } else {
                        viewHolder.elapsedTimeTextView.setText("00:00:00");
                    }

                    // A completed action ends the loop; otherwise the runnable posts itself again
                    // one second later.
                    if (consumerClient.isActionCompleted(actionId)) {
                        elapsedTimeHandler.get(actionId).removeCallbacks(this);
                    } else {
                        elapsedTimeHandler.get(actionId).postDelayed(this, 1000);
                    }
                }
            };

            // The runnable is stored before posting so updateLiveLayout can later cancel it by
            // action id; the first tick runs one second after this call.
            elapsedTimeRunnable.put(actionId, elapsedTime);
            elapsedTimeHandler.get(actionId).postDelayed(elapsedTimeRunnable.get(actionId), 1000);
        }
    }

    /**
     * This is used to update user info.
     *
     * @param viewHolder
     * @param userId
     */
    private void updateUserInfo(ViewHolder viewHolder, String userId) {
        User user = consumerClient.getUser(userId);
        // Marking the user as seen before the download starts means a later rebind skips both the
        // placeholder and the network request, even if the download fails.
        if (user != null && !previousUserList.contains(userId)) {
            previousUserList.add(userId);
            //Initially set placeholder to profile image.
            viewHolder.userProfileImage.setImageResource(R.drawable.ht_profile_image);

            //If user photo URL is not null then do asynchronous network call and set photo to image view.
            if (user.getPhoto() != null) {
                // The image loads in the background, and the placeholder stays until the task puts
                // the downloaded photo into the view.
                new HTDownloadImageTask(viewHolder.userProfileImage, context).execute(user.getPhoto());
            }
        }
    }

    @Override
    public float getPageWidth(int position) {
        // With more than one user and the live location sharing view enabled, each page takes half
        // of the pager's width, so two pages are visible at once.
        if (getCount() > 1 && mapAdapter.enableLiveLocationSharingView()) {
            //If item count is greater than 1 then view width will be half of it's container width
            return 0.5f;
        }

        return super.getPageWidth(position);
    }

    /**
     * ViewHolder for managing view and its children
     */
    private class ViewHolder {
        private LinearLayout detailView;

        private LinearLayout expandedLayout;

        private ImageView markerImage;

        private HTCircleImageView userProfileImage;

        private RelativeLayout actionDetailLayout;

        private RelativeLayout userExtraInfoLayout;

        private RelativeLayout progressLayout;

        private LinearLayout elapsedTimeLayout;

        private LinearLayout distanceTravelledLayout;

        private LinearLayout speedLayout;

        private LinearLayout batteryLayout;

        private TextView timeTextView;

        private CircularSeekBar circularProgressBar;

        private TextView elapsedTimeTextView;

        private TextView distanceTravelledTextView;

        private TextView speedTextView;

        private TextView batteryTextView;

        private TextView userName;

        /**
         * The user id is captured by the click listener, so a holder always toggles the expanded
         * layout for the user it was created for.
         */
        public ViewHolder(View view, String userId) {
            initViews(view, userId);
        }

        /**
         * This is used to initialise the view component and set listener where ever is needed.
         *
         * @param view
         * @param userId
         */
        void initViews(final View view, final String userId) {
            detailView = (LinearLayout) view.findViewById(R.id.detail_view);
            expandedLayout = (LinearLayout) view.findViewById(R.id.expanded_layout);
            userProfileImage = (HTCircleImageView) view.findViewById(R.id.user_profile_image);
            markerImage = (ImageView) view.findViewById(R.id.marker_image);
            initActionDetailLayout(view);
            initUserExtraInfoLayout(view);
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the page's tag at tap time rather than captured
                    // when the listener was created.
                    int position = Integer.valueOf(view.getTag().toString().substring(6));
                    // With live location sharing enabled and the signed-in user not in the list,
                    // positions after the first are shifted down by one before indexing
                    // isExpanded; for example a tap on page 2 reads and writes the flag at index
                    // 1.
                    if (mapAdapter.enableLiveLocationSharingView() && !users.contains(DraneTec.getUserId()) && position != 0) {
                        position--;
                    }

                    // The stored flag, not the layout's visibility, decides whether this tap
                    // collapses or expands.
                    if (isExpanded.get(position)) {
                        hideLiveViewLayout(userId, expandedLayout, userProfileImage, markerImage);
                        isExpanded.set(position, false);
                    } else {
                        showLiveViewLayout(userId, expandedLayout, userProfileImage, markerImage);
                        isExpanded.set(position, true);
                    }
                }
            });
        }

        /**
         * This is used to initialise the action detail layout components.
         *
         * @param view
         */
        void initActionDetailLayout(View view) {
            // Finds the action detail views (layout, progress ring, time and name texts) that
            // updateActionDetail fills.
            actionDetailLayout = (RelativeLayout) view.findViewById(R.id.action_detail_layout);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
            circularProgressBar = (CircularSeekBar) view.findViewById(R.id.circle_progress_bar);
            timeTextView = (TextView) view.findViewById(R.id.time);
            userName = (TextView) view.findViewById(R.id.user_name);
        }

        /**
         * This method is used to initialise user extra info layout components.
         *
         * @param view
         */
        void initUserExtraInfoLayout(View view) {
            // Finds the live stats views that updateLiveLayout and the elapsed-time timer write
            // to.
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

    }
}
