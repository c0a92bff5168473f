// Stand-in for Google Places' GeoDataApi, a place search server: autocomplete filters the places in places.json by the typed text; a lookup by id gives the place.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * Places whose name or address contains the typed text (ignoring case), names that start
     * with it first. The bounds only bias the real service, so they are not applied here.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                   LatLngBounds bounds, AutocompleteFilter filter) {
        if (client == null || !client.d()) {
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(Status.NOT_CONNECTED, "GoogleApiClient is not connected"), new ArrayList<AutocompletePrediction>()));
        }
        String typed = query == null ? "" : query.trim();
        String needle = typed.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> first = new ArrayList<>();
        List<AutocompletePrediction> rest = new ArrayList<>();
        for (PlaceList.Entry entry : PlaceList.all()) {
            if (filter != null && filter.getCountry() != null && !filter.getCountry().equalsIgnoreCase(entry.country)) {
                continue;
            }
            String name = entry.name.toLowerCase(Locale.ROOT);
            String address = entry.address.toLowerCase(Locale.ROOT);
            if (needle.isEmpty() || !(name.contains(needle) || address.contains(needle))) {
                continue;
            }
            AutocompletePrediction prediction = new AutocompletePrediction(entry.id, entry.name, region(entry), typed);
            if (name.startsWith(needle)) {
                first.add(prediction);
            } else {
                rest.add(prediction);
            }
        }
        first.addAll(rest);
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(Status.SUCCESS, null), first));
    }

    /** The places with these ids; a status that is not a success if one is unknown. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        if (client == null || !client.d()) {
            return new PendingResult<>(new PlaceBuffer(
                    new Status(Status.NOT_CONNECTED, "GoogleApiClient is not connected"), new ArrayList<Place>()));
        }
        List<Place> places = new ArrayList<>();
        for (String id : placeIds) {
            PlaceList.Entry entry = PlaceList.byId(id);
            if (entry == null) {
                return new PendingResult<>(new PlaceBuffer(new Status(Status.NOT_FOUND, "no place with id " + id), new ArrayList<Place>()));
            }
            places.add(entry.toPlace());
        }
        return new PendingResult<>(new PlaceBuffer(new Status(Status.SUCCESS, null), places));
    }

    /** The address without the leading name, e.g. "Pune, Maharashtra, India". */
    private static String region(PlaceList.Entry entry) {
        String prefix = entry.name + ", ";
        return entry.address.startsWith(prefix) ? entry.address.substring(prefix.length()) : entry.address;
    }
}
