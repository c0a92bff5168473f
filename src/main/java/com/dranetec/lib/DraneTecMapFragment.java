/*
 * Keeps a map and a strip of cards in step with the actions the ConsumerClient tracks. Every
 * trigger (resume, map ready, adapter change, client update) runs onActionsUpdated. In that order,
 * it rebuilds the user list, the cards, the per-user navigators, the drawing, the first camera fit
 * and the status callback. The navigators answer with routes and target positions. Each marker
 * then moves there in ten interpolated steps on the main-thread handler, and the whole map is
 * drawn again at every step. The userIDs list is shared with the card adapters, and heroPositions
 * and routes are keyed by the same user IDs.
 */
package com.dranetec.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.models.ActionNavigator;
import com.dranetec.lib.internal.consumer.models.ActionNavigatorCallback;
import com.dranetec.lib.internal.consumer.view.WrappingViewPager;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ExpandedUser;
import com.dranetec.lib.models.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the actions tracked with DraneTec.trackAction on a map: for each user carrying them out,
 * the route so far, a marker moving along it (ActionNavigator), and the started and expected
 * places; below the map, one card per user (ViewPagerAdapter, or ViewPagerLLSAdapter when the
 * map adapter enables the live location sharing view). While shown it follows the actions as the
 * ConsumerClient fetches them again, and tells the MapFragmentCallback when a status changes.
 */
public class DraneTecMapFragment extends Fragment implements OnMapReadyCallback, ConsumerClient.Listener,
        ActionNavigatorCallback {

    /** Steps a marker takes between two points. */
    private static final int MARKER_ANIMATION_STEPS = 10;

    /**
     * Null until onMapReady and again after onDestroyView, so every map step checks it first.
     */
    private GoogleMap mMap;
    private DraneTecMapAdapter mapAdapter;
    private MapFragmentCallback mapFragmentCallback;
    private WrappingViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Fetched again from DraneTec on resume and on each update, so it is null whenever no client
     * exists.
     */
    private ConsumerClient consumerClient;

    /** Shown users, in card order; the card adapters hold this same list. */
    private final List<String> userIDs = new ArrayList<>();
    /**
     * One navigator per shown user. updateRoutes creates them; they are stopped and dropped when
     * their user leaves and on pause.
     */
    private final Map<String, ActionNavigator> navigators = new HashMap<>();
    /**
     * Current marker position per user. It is seeded once from the user's last location, then
     * moved only by the navigator callbacks and animation steps. drawMap and fitCamera read it.
     */
    private final Map<String, LatLng> heroPositions = new HashMap<>();
    /**
     * Routes are copied from the navigator callback and drawn as a line once they hold at least
     * two points.
     */
    private final Map<String, List<LatLng>> routes = new HashMap<>();
    /**
     * Last status seen per action ID, so notifyStatusChanges can tell when something differs.
     */
    private final Map<String, String> actionStatuses = new HashMap<>();
    /**
     * Bound to the main looper, so navigator work and marker steps run on the UI thread. Queued
     * steps are dropped in onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only once, in fitCamera. Later updates therefore leave the camera wherever the user
     * moved it.
     */
    private boolean cameraFitted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dranetec_map_fragment, container, false);
        viewPager = (WrappingViewPager) view.findViewById(R.id.dranetec_map_cards);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.dranetec_map_view);
        // The map arrives later; onMapReady runs the update again, because the first update from
        // onResume skips all drawing while mMap is null.
        mapFragment.getMapAsync(this);
        if (mapAdapter == null) {
            mapAdapter = new DraneTecMapAdapter(getContext());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        consumerClient = DraneTec.getConsumerClient();
        if (consumerClient != null) {
            // Registered here and removed in onPause, so client updates arrive only while the
            // fragment is resumed.
            consumerClient.addListener(this);
        }
        // Refreshes at once to pick up anything that changed while the fragment was paused.
        onActionsUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (consumerClient != null) {
            consumerClient.removeListener(this);
        }
        // navigators is cleared here, so the next update builds fresh navigators. heroPositions is
        // kept, so each marker resumes from where it was last drawn.
        stopNavigation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopNavigation();
        // Drops queued marker steps so none of them runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
        // With these fields null, onActionsUpdated and drawMap return early until a new view
        // exists. The null pagerAdapter also forces a new card adapter for the new pager.
        viewPager = null;
        pagerAdapter = null;
        mMap = null;
    }

    /**
     * The adapter deciding what the cards show; applies to cards already shown.
     */
    public void setHTMapAdapter(DraneTecMapAdapter mapAdapter) {
        this.mapAdapter = mapAdapter;
        // Dropping the card adapter makes updateCards build a new one that holds the new map
        // adapter. If the view does not exist yet, the update returns early and onCreateView keeps
        // this adapter.
        pagerAdapter = null;
        onActionsUpdated();
    }

    /**
     * Null stops the callbacks.
     */
    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {
        this.mapFragmentCallback = mapFragmentCallback;
        // The live card adapter got the old callback when it was built, so it has to be told about
        // the new one.
        if (pagerAdapter instanceof ViewPagerAdapter) {
            ((ViewPagerAdapter) pagerAdapter).setMapFragmentCallback(mapFragmentCallback);
        } else if (pagerAdapter instanceof ViewPagerLLSAdapter) {
            ((ViewPagerLLSAdapter) pagerAdapter).setMapFragmentCallback(mapFragmentCallback);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        onActionsUpdated();
    }

    /**
     * Keeps the route, the markers and the camera target clear of the cards.
     */
    public void updateMapPadding() {
        if (mMap == null || getView() == null) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.io_ht_lib_consumer_map_fragment_default_padding);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.io_ht_lib_consumer_map_fragment_default_top_bottom_padding);
        // The bottom inset is the card pager's height only while the pager is visible, and never
        // less than topPadding. Example: cards 300 px tall and topPadding 48 gives 300; cards
        // hidden gives 48.
        int bottom = viewPager != null && viewPager.getVisibility() == View.VISIBLE ? viewPager.getHeight() : 0;
        mMap.a(padding, topPadding, padding, Math.max(bottom, topPadding));
    }

    /*------------------------------- Tracked actions -------------------------------*/

    @Override
    public void onActionsUpdated() {
        // No-op before the view exists and after onDestroyView, because viewPager is null then.
        if (getContext() == null || viewPager == null) {
            return;
        }
        consumerClient = DraneTec.getConsumerClient();
        userIDs.clear();
        if (consumerClient != null) {
            for (String userID : consumerClient.getUserIDs()) {
                // Users without a last action get no card, no navigator and no marker.
                if (userID != null && consumerClient.getLastActionID(userID) != null) {
                    userIDs.add(userID);
                }
            }
        }
        // The order matters: cards use the new userIDs, routes create the navigators and seed
        // positions, drawMap and fitCamera read those positions, and the status check runs last.
        updateCards();
        updateRoutes();
        drawMap();
        fitCamera();
        notifyStatusChanges();
    }

    private void updateCards() {
        boolean liveLocationSharing = mapAdapter != null && mapAdapter.enableLiveLocationSharingView();
        // True when the current adapter, including a null one, is not the kind the map adapter now
        // asks for.
        boolean wrongKind = liveLocationSharing ? !(pagerAdapter instanceof ViewPagerLLSAdapter)
                : !(pagerAdapter instanceof ViewPagerAdapter);
        // With no users the pager is only hidden and the adapter is left as it is. The next update
        // with users either notifies that adapter or replaces it.
        if (userIDs.isEmpty()) {
            viewPager.setVisibility(View.GONE);
        } else if (pagerAdapter == null || wrongKind) {
            pagerAdapter = liveLocationSharing
                    ? new ViewPagerLLSAdapter(this, consumerClient, mapAdapter, mapFragmentCallback, userIDs)
                    : new ViewPagerAdapter(this, consumerClient, mapAdapter, mapFragmentCallback, userIDs);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setVisibility(View.VISIBLE);
        }
        // Posted so that the padding reads the pager's height after the new contents and
        // visibility have been laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                updateMapPadding();
            }
        });
    }

    /**
     * Hands each user's route to their navigator, which moves the marker along its newest points.
     */
    private void updateRoutes() {
        // Iterates over a copy of the keys because entries are removed in the loop. A departed
        // user's navigator is stopped and their marker and route are forgotten.
        for (String userID : new ArrayList<>(navigators.keySet())) {
            if (!userIDs.contains(userID)) {
                navigators.remove(userID).stopPollers();
                heroPositions.remove(userID);
                routes.remove(userID);
            }
        }
        for (String userID : userIDs) {
            // consumerClient is not null here, because userIDs is only filled when a client
            // exists.
            ExpandedUser user = consumerClient.getUser(userID);
            if (user == null) {
                continue;
            }
            // Seeds the marker only the first time. After that only navigator callbacks move it,
            // so a new fix does not make it jump.
            if (!heroPositions.containsKey(userID) && user.getLastLocation() != null && user.getLastLocation().getLatLng() != null) {
                heroPositions.put(userID, user.getLastLocation().getLatLng());
            }
            ActionNavigator navigator = navigators.get(userID);
            if (navigator == null) {
                navigator = new ActionNavigator(userID, this, handler);
                navigators.put(userID, navigator);
            }
            // Every update passes the whole time-aware polyline and the last location. The
            // navigator answers through the ActionNavigatorCallback methods below.
            navigator.processTimeAwarePolyline(user.getTimeAwarePolyline(), user.getLastLocation());
        }
    }

    private void stopNavigation() {
        for (ActionNavigator navigator : navigators.values()) {
            navigator.stopPollers();
        }
        // Cleared so that the next updateRoutes builds new navigators instead of reusing stopped
        // ones.
        navigators.clear();
    }

    private void notifyStatusChanges() {
        // Without a client the list is empty, so the loop body, which uses consumerClient, never
        // runs.
        List<String> actionIDs = consumerClient != null && consumerClient.getActionIDs() != null
                ? consumerClient.getActionIDs() : new ArrayList<String>();
        List<Action> actions = new ArrayList<>();
        boolean changed = false;
        for (String actionID : actionIDs) {
            Action action = consumerClient.getAction(actionID);
            actions.add(action);
            String status = action != null ? action.getStatus() : null;
            // An action ID seen for the first time, or one whose status differs from the stored
            // one, marks a change.
            if (!actionStatuses.containsKey(actionID) || !String.valueOf(status).equals(actionStatuses.get(actionID))) {
                changed = true;
            }
            actionStatuses.put(actionID, status);
        }
        // A single change sends every tracked action ID with its action, not only the changed
        // ones. Entries may be null where the client had no action.
        if (changed && mapFragmentCallback != null) {
            mapFragmentCallback.onActionStatusChanged(actionIDs, actions);
        }
    }

    /*------------------------------- Map -------------------------------*/

    private void drawMap() {
        if (mMap == null) {
            return;
        }
        mMap.b();
        // The line width is 3 dp converted to pixels; for example, density 2.0 gives 6 px.
        float density = getResources().getDisplayMetrics().density;
        for (String userID : userIDs) {
            List<LatLng> route = routes.get(userID);
            // A route with a single point is not drawn as a line.
            if (route != null && route.size() > 1) {
                mMap.a(new PolylineOptions().a(route).a(Color.rgb(0x42, 0x42, 0x42)).a(3 * density));
            }
            // Only the places of each user's last action are shown.
            Action action = consumerClient.getAction(consumerClient.getLastActionID(userID));
            if (action != null) {
                LatLng started = placeLatLng(action.getStartedPlace());
                if (started != null) {
                    mMap.a(new MarkerOptions().a(started)
                            .a(BitmapDescriptorFactory.a(R.drawable.ic_ht_source_place_marker)).a(0.5f, 0.5f));
                }
                LatLng expected = placeLatLng(action.getExpectedPlace());
                if (expected != null) {
                    mMap.a(new MarkerOptions().a(expected)
                            .a(BitmapDescriptorFactory.a(R.drawable.ic_placeline_destination_place_marker)));
                }
            }
            LatLng hero = heroPositions.get(userID);
            if (hero != null) {
                mMap.a(new MarkerOptions().a(hero)
                        .a(BitmapDescriptorFactory.a(R.drawable.ic_ht_hero_marker_2)).a(0.5f, 0.5f));
            }
        }
    }

    /**
     * The first time there is something to show, the camera takes in every user and place.
     */
    private void fitCamera() {
        if (mMap == null || cameraFitted) {
            return;
        }
        // Collects every hero position plus the started and expected places of each user's last
        // action.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int points = 0;
        for (String userID : userIDs) {
            LatLng hero = heroPositions.get(userID);
            if (hero != null) {
                builder.a(hero);
                points++;
            }
            Action action = consumerClient.getAction(consumerClient.getLastActionID(userID));
            if (action != null) {
                for (Place place : new Place[]{action.getStartedPlace(), action.getExpectedPlace()}) {
                    LatLng latLng = placeLatLng(place);
                    if (latLng != null) {
                        builder.a(latLng);
                        points++;
                    }
                }
            }
        }
        // With nothing to show, cameraFitted stays false and the next update tries again.
        if (points == 0) {
            return;
        }
        cameraFitted = true;
        // updateMapPadding runs first so that the fit below takes the current card height into
        // account.
        updateMapPadding();
        LatLngBounds bounds = builder.a();
        // A single point gives bounds with no extent, so a fixed zoom of 16 is used instead of
        // fitting. This happens, for example, with one user who has only a last location.
        if (points == 1) {
            mMap.a(CameraUpdateFactory.a(bounds.a(), 16f), 1000, null);
        } else {
            mMap.a(CameraUpdateFactory.a(bounds, getResources().getDimensionPixelSize(
                    R.dimen.io_ht_lib_consumer_map_fragment_default_padding)), 1000, null);
        }
    }

    private static LatLng placeLatLng(Place place) {
        // getLatLng is reached only when the place, its location and its coordinates all exist.
        return place != null && place.getLocation() != null && place.getLocation().getCoordinates() != null
                ? place.getLocation().getLatLng() : null;
    }

    @Override
    public void moveToLocationWithTimeInterval(final String userID, List<LatLng> route, final LatLng latLng, long timeDuration) {
        if (route != null) {
            // Stored as our own copy, so later changes to the navigator's list do not alter the
            // drawn route.
            routes.put(userID, new ArrayList<>(route));
        }
        final LatLng from = heroPositions.get(userID);
        // With no known start position or no duration, the marker jumps straight to latLng and is
        // drawn once.
        if (from == null || timeDuration <= 0) {
            heroPositions.put(userID, latLng);
            drawMap();
            return;
        }
        // The duration is split over postDelayed milliseconds. Example: 2000 gives steps of 200,
        // fired at 200, 400, …, 2000. A duration of 5 gives 0, which is raised to 1, so the steps
        // fire at 1 through 10.
        long stepTime = Math.max(1, timeDuration / MARKER_ANIMATION_STEPS);
        for (int step = 1; step <= MARKER_ANIMATION_STEPS; step++) {
            // The fraction runs 0.1, 0.2, …, 1.0, so the last step lands exactly on latLng.
            final double fraction = step / (double) MARKER_ANIMATION_STEPS;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips steps for a user dropped while they were queued, so the user is not
                    // put back into heroPositions.
                    if (!userIDs.contains(userID)) {
                        return;
                    }
                    // Each step interpolates linearly between the from position captured when the
                    // steps were scheduled and latLng.
                    heroPositions.put(userID, new LatLng(from.a + (latLng.a - from.a) * fraction,
                            from.b + (latLng.b - from.b) * fraction));
                    drawMap();
                }
            }, stepTime * step);
        }
    }

    @Override
    public void heroMarkerAnimationEnd(String userID, LatLng latLng) {
        // Ignores users who are no longer shown, for the same reason as the animation steps.
        if (userIDs.contains(userID)) {
            heroPositions.put(userID, latLng);
            drawMap();
        }
    }
}
