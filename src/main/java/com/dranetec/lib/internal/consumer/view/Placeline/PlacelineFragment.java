/*
 * Shows one day's activity as a list of segments beside a map, and redraws the chosen segment on
 * the map. A calendar in the collapsible app bar sets selectedDate, and the data for that date is
 * fetched through DraneTec.getPlaceline. Fetching only starts once onMapReady has stored the map.
 * It repeats every FETCH_TIME while the fragment is resumed. Each response passes through
 * sanitizePlacelineData, which drops or closes segments, fills time gaps and reverses the order.
 * The result goes into sanitizeSegments, the list shared with the adapter. Snapping or clicking in
 * the list calls animateMap with a segment index, and previousIndex remembers which index was
 * drawn last.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.RippleView;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlacelineFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = PlacelineFragment.class.getSimpleName();
    private View view;
    /**
     * Index into sanitizeSegments of the segment drawn last; -1 means none, so the next animateMap
     * call for any valid index always draws.
     */
    int previousIndex = -1;
    /**
     * True while the app bar with the calendar is expanded; flipped only by toggleCalendarView.
     */
    boolean isExpanded = false;
    private RecyclerView placelineRecyclerView;
    private PlacelineAdapter placelineAdapter;
    private PlacelineData placelineData;
    private Date selectedDate;
    private Handler handler;
    /**
     * Makes only the first non-empty response select item 0; later responses redraw the previously
     * shown index instead.
     */
    private boolean isFirstTime = true;

    private Runnable runnable;
    /**
     * Polling interval in milliseconds, so 30 seconds between fetches.
     */
    private int FETCH_TIME = 30000;
    /**
     * Passed to the adapter's constructor and never reassigned; it is cleared and refilled in
     * place, followed by notifyDataSetChanged.
     */
    private List<Segment> sanitizeSegments = new ArrayList<>();
    private TextView date;
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    private CalendarView calendarView;
    private ImageView arrow;
    private AppBarLayout appBarLayout;
    private ImageView toolbarIcon;
    private TextView toolbarText;
    private GoogleMap mMap;
    /**
     * Set false by an item click so the idle state reached after the programmatic scroll does not
     * animate again; that idle event sets it back to true.
     */
    private boolean isScroll = true;

    /**
     * Needs view to be inflated already, because every step looks up children of it; called from
     * onCreateView.
     */
    private void initUI() {
        initMapFragment();
        initCalendarView();
        initPlaceline();
    }

    /**
     * The map arrives later through onMapReady, which is where mMap gets set.
     */
    private void initMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(this);
    }

    private void initCalendarView() {

        toolbarIcon = (ImageView) view.findViewById(R.id.placeline_toolbar_logo);
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(toolbarIcon);
                }
            }
        });

        toolbarText = (TextView) view.findViewById(R.id.placeline_toolbar_text);

        calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
        calendarView.setOnDateChangeListener(dateChangeListener);

        date = (TextView) view.findViewById(R.id.date_selector);
        arrow = (ImageView) view.findViewById(R.id.arrow);
        RippleView dateSelector = (RippleView) view.findViewById(R.id.date_selector_layout);
        dateSelector.setOnClickListener(dateSelectorOnClick);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);

        // Back key while the calendar is open closes it and consumes the event; otherwise it is
        // passed on.
        appBarLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isExpanded) {
                            toggleCalendarView();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Read when the icon is clicked, not when the listener is wired, so it may be set before or
     * after the view exists.
     */
    private View.OnClickListener onClickListener;

    public void setToolbarIconOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Calls made before onCreateView find toolbarIcon null and are ignored.
     */
    public void setToolbarIcon(int resId) {
        if (toolbarIcon != null) {
            toolbarIcon.setImageResource(resId);
        }
    }

    public void setToolbarTitleText(CharSequence CharSequence) {
        if (toolbarText != null) {
            toolbarText.setText(CharSequence);
        }
    }

    /**
     * Unlike the toolbar setters this has no null check, so it must only be called after
     * onCreateView.
     */
    public void setCalendarViewVisibility(boolean visibility) {
        if (visibility) {
            calendarView.setVisibility(View.VISIBLE);
            date.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
        } else {
            calendarView.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener dateSelectorOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleCalendarView();
        }
    };

    /**
     * Adapter positions are one higher than sanitizeSegments indices. That is why the scroll
     * handler subtracts 1 and the click handler adds 1.
     */
    private void initPlaceline() {
        placelineRecyclerView = (RecyclerView) view.findViewById(R.id.placeline_recycler_view);
        final CenterLayoutManager linearLayoutManager = new CenterLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        placelineRecyclerView.setLayoutManager(linearLayoutManager);
        final SnapHelper snapHelperTop = new LinearSnapHelper();
        snapHelperTop.attachToRecyclerView(placelineRecyclerView);
        placelineRecyclerView.setOnFlingListener(snapHelperTop);
        placelineRecyclerView.setNestedScrollingEnabled(false);
        placelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isScroll) {
                        int pos = recyclerView.getChildAdapterPosition(snapHelperTop.findSnapView(linearLayoutManager));
                        // Position 0 and the last adapter position map to no segment, so snapping
                        // onto them changes nothing.
                        if (pos == 0 || pos >= (placelineAdapter.getItemCount() - 1)) {
                            return;
                        }
                        if (placelineAdapter != null) {
                            placelineAdapter.setSelectedPosition(pos - 1);
                            placelineAdapter.notifyDataSetChanged();
                        }
                        animateMap(pos - 1);
                    } else {
                        isScroll = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // A click draws the segment at once and scrolls its row, at index + 1, into place;
        // isScroll stops the resulting idle event from redrawing.
        placelineAdapter = new PlacelineAdapter(sanitizeSegments, getContext(), new PlacelineAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int index) {
                isScroll = false;
                if (placelineRecyclerView != null) {
                    animateMap(index);
                    placelineRecyclerView.smoothScrollToPosition(index + 1);
                }
            }
        });
        placelineRecyclerView.setAdapter(placelineAdapter);
    }

    /**
     * Draws one segment from sanitizeSegments on the map and records it in previousIndex. Trips
     * are drawn from their list of points, stops from their place's location.
     */
    private void animateMap(int index) {

        // Repeated calls for the drawn index and out-of-range indices do nothing, so previousIndex
        // is not updated either.
        if (previousIndex == index || index < 0 || index >= sanitizeSegments.size()) {
            return;
        }

        if (mMap != null && getActivity() != null && !getActivity().isFinishing()) {
            mMap.b();
            Segment segment = sanitizeSegments.get(index);
            if (segment.isTrip()) {
                List<LatLng> timedAwareLatLngList = new ArrayList<>();
                // A non-empty time-aware polyline string supplies every point; otherwise only the
                // start and end locations are used, each only when present, giving zero to two
                // points.
                if (!HTTextUtils.isEmpty(segment.getTimeAwarePolyline()))
                    timedAwareLatLngList = TimeAwarePolylineUtils.getLatLngList(segment.getTimeAwarePolyline());
                else {
                    if (segment.getStartLocation() != null && segment.getStartLocation().getGeoJSONLocation() != null)
                        timedAwareLatLngList.add(segment.getStartLocation().getGeoJSONLocation().getLatLng());

                    if (segment.getEndLocation() != null && segment.getEndLocation().getGeoJSONLocation() != null)
                        timedAwareLatLngList.add(segment.getEndLocation().getGeoJSONLocation().getLatLng());
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : timedAwareLatLngList) {
                    builder.a(latLng);
                }

                // A trip without any point has no bounds, so the camera stays where it is.
                LatLngBounds latLngBounds = timedAwareLatLngList.isEmpty() ? null : builder.a();

                // Line width is 3 density-independent pixels: with density 2.0 the width is 6 px.
                final float scale = getResources().getDisplayMetrics().density;
                int pixelWidth = (int) (3 * scale);

                PolylineOptions polylineOptions = new PolylineOptions()
                        .a(timedAwareLatLngList)
                        .a(Color.BLACK)
                        .a((float) pixelWidth);
                mMap.a(polylineOptions);

                float[] anchor = new float[]{0.5F, 0.5F};

                // The first and last points get the source and destination icons; with a single
                // point both markers land on it.
                if (timedAwareLatLngList.size() > 0) {

                    MarkerOptions startMarkerOptions = new MarkerOptions()
                            .a(timedAwareLatLngList.get(0))
                            .a(BitmapDescriptorFactory.a(R.drawable.ic_placeline_source_place_marker))
                            .a(anchor[0], anchor[1]);
                    mMap.a(startMarkerOptions);

                    MarkerOptions endMarkerOptions = new MarkerOptions()
                            .a(timedAwareLatLngList.get(timedAwareLatLngList.size() - 1))
                            .a(BitmapDescriptorFactory.a(R.drawable.ic_placeline_destination_place_marker));
                    mMap.a(endMarkerOptions);
                }

                if (latLngBounds != null) {
                    CameraUpdate cu = null;
                    // Points less than 400 m apart take the first branch, where the zoom value is
                    // raised to at least 16. A span of 250 m gives true here, while 400 m or more
                    // builds the update from the bounds and 100.
                    if (areBoundsTooSmall(latLngBounds, 400)) {
                        float defaultZoom = 16f;
                        float zoom = mMap.a().b;
                        if (zoom < defaultZoom) {
                            zoom = defaultZoom;
                        }

                        cu = CameraUpdateFactory.a(latLngBounds.a(), zoom);
                    } else {
                        cu = CameraUpdateFactory.a(latLngBounds, 100);
                    }

                    mMap.a(cu, 1500, null);
                }

            } else if (segment.isStop()) {

                // Stops use the same zoom floor of 16 as short trips, centred on the place's
                // location.
                float defaultZoom = 16f;
                LatLng latLng = segment.getPlace().getLocation().getLatLng();

                MarkerOptions markerOptions = new MarkerOptions()
                        .a(latLng)
                        .a(BitmapDescriptorFactory.a(R.drawable.ic_ht_source_place_marker));
                mMap.a(markerOptions);

                float zoom = mMap.a().b;
                if (zoom < defaultZoom) {
                    zoom = defaultZoom;
                }
                mMap.a(
                        CameraUpdateFactory.a(latLng, zoom),
                        1000,
                        null);
            }
            // Runs after either kind of segment is drawn, so the list height is applied on each
            // redraw.
            updateMapPadding();
        }

        // Recorded even when the map or activity is unavailable, so a later call with the same
        // index is skipped.
        previousIndex = index;
    }

    /**
     * Uses the Android distance calculation between the two corner points held by the bounds, in
     * metres. It returns true when that distance is below minDistanceInMeter, for example 120 m
     * against 400 m.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.a.a, bounds.a.b, bounds.b.a, bounds.b.b, result);
        return result[0] < minDistanceInMeter;
    }

    private void updateMapPadding() {
        if (mMap != null && getActivity() != null && !getActivity().isFinishing()) {
            int topAndBottomPadding = (int) getResources().getDimensionPixelSize(R.dimen.io_ht_lib_consumer_map_fragment_default_top_bottom_padding);
            int defaultPadding = (int) getResources().getDimensionPixelSize(R.dimen.io_ht_lib_consumer_map_fragment_default_padding);
            int left = defaultPadding;
            int right = defaultPadding;
            // The bottom value follows the list's current measured height and is 0 before the list
            // has been measured.
            int bottom = placelineRecyclerView.getMeasuredHeight();
            mMap.a(left, topAndBottomPadding, right, bottom);
        }
    }

    /**
     * Rotates the arrow to -180 when opening and back to 0 when closing, then flips isExpanded
     * after calling setExpanded. The checks just above still see the old state.
     */
    private void toggleCalendarView() {

        ViewCompat.animate(arrow)
                .rotation(isExpanded ? 0f : -180f)
                .start();

        appBarLayout.setExpanded(!isExpanded, true);
        isExpanded = !isExpanded;

        if (isExpanded) {
            // selectedDate must already be set; onCreateView sets it before any toggle can happen.
            calendarView.setDate(selectedDate.getTime(), false, false);
        }
    }

    /**
     * Creates the poll runnable and the initial date before returning, so onResume and the date
     * listener find them ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.placeline_fragment, container, false);
        initUI();

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                getPlacelineData();
            }
        };

        // Defaults to today, shown in the date label through dateFormat.
        selectedDate = new Date();
        setCurrentDate(selectedDate);

        // Stops the calendar from offering days after the current moment.
        calendarView.setMaxDate(System.currentTimeMillis());

        return view;
    }

    /**
     * Fetches immediately and schedules the first poll; before onMapReady the fetch does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPlacelineData();
        handler.postDelayed(runnable, FETCH_TIME);
    }

    /**
     * Cancels every pending poll, since the handler holds only that runnable.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    private CalendarView.OnDateChangeListener dateChangeListener = new CalendarView.OnDateChangeListener() {
        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            try {
                // CalendarView months are zero-based, so month + 1 is used. Day 5 of month index 2
                // becomes "5-3-" plus the year, which the dd-MM-yyyy pattern still parses.
                selectedDate = new SimpleDateFormat("dd-MM-yyyy").parse("" + dayOfMonth + "-" + (month + 1) + "-" + year);
                setDate(dateFormat.format(selectedDate));
                // Reuses the selector click to close the open calendar after a pick.
                dateSelectorOnClick.onClick(null);
                setPlacelineData();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    public void setDate(CharSequence text) {
        date.setText(text);
    }

    public void setCurrentDate(Date currentDate) {
        setDate(dateFormat.format(currentDate));
    }

    /**
     * Stores the map first, so getPlacelineData, which checks mMap, can start. The last step loads
     * data for selectedDate.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.a(
                    MapStyleOptions.a(getContext(), R.raw.map_style));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        // Tapping the map closes the calendar if it is open.
        mMap.a(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (isExpanded) {
                    toggleCalendarView();
                }
            }
        });

        setPlacelineData();
    }

    /**
     * Shows a single loading segment and cancels the pending poll. It also resets previousIndex so
     * the new day's first draw is not skipped, then fetches. Nothing happens before initPlaceline
     * has created the adapter.
     */
    private void setPlacelineData() {
        if (placelineAdapter != null) {
            sanitizeSegments.clear();
            sanitizeSegments.add(new Segment(Segment.SEGMENT_TYPE_LOADING));
            placelineAdapter.notifyDataSetChanged();
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            previousIndex = -1;
            getPlacelineData();
        }
    }

    /**
     * Fetches segments for selectedDate only once the map exists. Results are rebuilt into
     * sanitizeSegments and a segment is redrawn.
     */
    private void getPlacelineData() {
        if (mMap != null) {
            DraneTec.getPlaceline(selectedDate, new DraneTecCallback() {
                @Override
                public void onSuccess(SuccessResponse response) {
                    if (response != null) {
                        placelineData =
                                (PlacelineData) response.getResponseObject();
                        if (placelineData != null) {
                            if (mMap != null) {
                                mMap.b();
                            }
                            sanitizePlacelineData(placelineData);
                            if (sanitizeSegments.size() > 0) {
                                if (isFirstTime) {
                                    animateMap(0);
                                    placelineAdapter.setSelectedPosition(0);
                                    isFirstTime = false;
                                } else {
                                    // previousIndex is cleared before redrawing so the same index
                                    // passes animateMap's guard. Without that, the refreshed data
                                    // would never be redrawn.
                                    if (previousIndex == -1) {
                                        animateMap(0);
                                    } else {
                                        int index = previousIndex;
                                        previousIndex = -1;
                                        animateMap(index);
                                    }
                                }
                            } else {
                                // An empty result is replaced by one "no activity" segment.
                                sanitizeSegments.clear();
                                sanitizeSegments.add(new Segment(Segment.SEGMENT_TYPE_NO_ACTIVITY));
                                placelineAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Only a completed success reschedules the next poll, in place of any one
                    // pending, and only while the fragment is resumed. After an error, polling
                    // waits until the date changes or the fragment resumes again.
                    handler.removeCallbacks(runnable);
                    if (isResumed()) {
                        handler.postDelayed(runnable, FETCH_TIME);
                    }
                }

                // Leaves the list empty, with no loading segment, and shows the server message
                // while the activity is alive; no next poll is scheduled here.
                @Override
                public void onError(ErrorResponse errorResponse) {
                    sanitizeSegments.clear();
                    placelineAdapter.notifyDataSetChanged();
                    if (getActivity() != null && !getActivity().isFinishing())
                        Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs the pipeline of dropping, validating and closing segments, then inserting gap segments.
     * It copies the result into the shared list. Nothing changes when the activity is gone or
     * finishing.
     */
    private void sanitizePlacelineData(PlacelineData placelineData) {
        if (getActivity() != null && !getActivity().isFinishing()) {

            List<Segment> segments = placelineData.getSegmentList();
            segments = sanitizeSegments(segments);
            sanitizeSegments.clear();
            sanitizeSegments.addAll(addMissingSegment(segments));
            // Reversal puts the segment that was last in the input at index 0, so animateMap(0)
            // draws it.
            Collections.reverse(sanitizeSegments);
            placelineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list; the local name shadows the field, which is not touched here. Indices
     * passed to the checks refer to the list after cleanSegmentsNotEnded.
     */
    private List<Segment> sanitizeSegments(List<Segment> segments) {
        List<Segment> sanitizeSegments = new ArrayList<>();
        segments = cleanSegmentsNotEnded(segments);
        for (int i = 0, size = segments.size(); i < size; i++) {
            Segment segment = segments.get(i);
            if (isValidSegment(segment, i, segments)) {
                segment = getDisplaySegment(segment, i, segments);
                sanitizeSegments.add(segment);
            }
        }
        return sanitizeSegments;
    }

    /**
     * Inserts gap segments into the passed list itself and returns that same list. Each segment
     * needs a start time, and the segment before it an end time; the earlier steps provide both.
     */
    private List<Segment> addMissingSegment(List<Segment> segments) {
        List<Segment> sanitizeSegments = new ArrayList<>();
        int size = segments.size();
        if (size > 0) {
            sanitizeSegments.add(segments.get(0));
        }
        for (int i = 1; i < size; i++) {
            Segment prevSegment = null;
            if (i > 0) {
                prevSegment = segments.get(i - 1);
            }
            Segment currSegment = segments.get(i);
            long diff = currSegment.getStartedAt().getTime() - prevSegment.getEndedAt().getTime();
            long mins = TimeUnit.MILLISECONDS.toMinutes(diff);
            // Only whole minutes count, because toMinutes truncates: a 90 s gap gives 1 minute and
            // a 90 s gap segment. A 59 s gap or an overlap adds nothing.
            if (mins > 0) {
                long secs = TimeUnit.MILLISECONDS.toSeconds(diff);
                // Fill the gap between two segments with a "no information" segment
                Segment noInfoSegment = createNoInfoSegment(prevSegment, currSegment, secs);
                // The gap segment takes index i and the current segment moves to i + 1. Adding 1
                // to i and size makes the loop continue after the current segment, which then
                // serves as the previous one.
                segments.add(i, noInfoSegment);
                size += 1;
                i += 1;
            }
        }
        return segments;
    }

    /**
     * Spans from the previous segment's end to the current one's start, with the gap length stored
     * in seconds.
     */
    private Segment createNoInfoSegment(Segment preSegment, Segment currSegment, long seconds) {
        Segment segment = new Segment();
        segment.setStartedAt(preSegment.getEndedAt());
        segment.setEndedAt(currSegment.getStartedAt());
        segment.setType(Segment.SEGMENT_TYPE_NO_INFORMATION);
        segment.setDuration((double) seconds);
        return segment;
    }

    /**
     * First and middle segments are kept only with both start and end times. The last segment is
     * kept only with a start time and a non-null last heartbeat, even if it has an end. A lone
     * first segment may lack an end if a heartbeat exists.
     */
    private List<Segment> cleanSegmentsNotEnded(List<Segment> segments) {
        List<Segment> cleanSegments = new ArrayList<>();
        for (int i = 0, size = segments.size(); i < size; i++) {
            Segment segment = segments.get(i);
            boolean isFirst = i == 0;
            boolean isLast = i == size - 1;

            if (isFirst) {
                if (segment.getStartedAt() != null && segment.getEndedAt() != null) {
                    cleanSegments.add(segment);
                } else if (segment.getStartedAt() != null && isLast && placelineData.getLastHeartbeatAt() != null) {
                    cleanSegments.add(segment);
                }
            } else if (isLast) {
                if (segment.getStartedAt() != null && isLast && placelineData.getLastHeartbeatAt() != null) {
                    cleanSegments.add(segment);
                }
            } else {
                if (segment.getStartedAt() != null && segment.getEndedAt() != null) {
                    cleanSegments.add(segment);
                }
            }
        }
        return cleanSegments;
    }

    /**
     * Only an open last segment is changed, in place. Its end becomes the last heartbeat, or the
     * current time when there is none.
     */
    private Segment getDisplaySegment(Segment segment, int index, List<Segment> segments) {
        boolean isLast = index == segments.size() - 1;

        if (isLast && segment.getEndedAt() == null) {
            if (placelineData.getLastHeartbeatAt() != null) {
                segment.setEndedAt(placelineData.getLastHeartbeatAt());
            } else {
                segment.setEndedAt(new Date());
            }

        }

        return segment;
    }

    /**
     * Applies the same first-segment rule as cleanSegmentsNotEnded. Later segments must also not
     * start more than 1 s before the previous kept segment's end. That previous segment is
     * compared even if it was itself rejected.
     */
    private boolean isValidSegment(Segment segment, int index, List<Segment> segments) {
        boolean validSegment = false;
        boolean isFirst = index == 0;
        boolean isLast = index == segments.size() - 1;

        Segment preSegment = null;
        if (index > 0) {
            preSegment = segments.get(index - 1);
        }
        if (isFirst) {
            if ((segment.getStartedAt() != null && segment.getEndedAt() != null)) {
                validSegment = true;
            } else if (segment.getStartedAt() != null && isLast && placelineData.getLastHeartbeatAt() != null) {
                validSegment = true;
            }
        } else if (isLast) {
            if (segment.getStartedAt() != null && isLast && placelineData.getLastHeartbeatAt() != null) {
                // For the last segment both branches reduce to the ordering check on its start
                // time.
                validSegment = isAfterPrevSegment(preSegment.getEndedAt(), segment.getStartedAt());
            } else if (segment.getStartedAt() != null &&
                    isAfterPrevSegment(preSegment.getEndedAt(), segment.getStartedAt())) {
                validSegment = true;
            }
        } else {
            if (segment.getStartedAt() != null && segment.getEndedAt() != null) {
                validSegment = isAfterPrevSegment(preSegment.getEndedAt(), segment.getStartedAt());
            }
        }
        return validSegment;
    }

    /**
     * True when currDate is no more than 1000 ms before date. With date at 1,500 ms, a currDate of
     * 1,000 ms gives 500 and passes, while 0 ms gives 1,500 and fails.
     */
    private boolean isAfterPrevSegment(Date date, Date currDate) {
        long diff = date.getTime() - currDate.getTime();
        return diff <= 1000;
    }

    /**
     * Returns true when it closed the calendar, so the caller should not handle the back press
     * itself; returns false otherwise.
     */
    public boolean onBackPressed() {
        if (isExpanded) {
            toggleCalendarView();
            return true;
        }
        return false;
    }
}
