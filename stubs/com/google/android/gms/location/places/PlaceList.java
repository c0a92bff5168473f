// Part of the Google Places stand-in: the places it knows, read from the data file places.json at the root of stubs/ (on the class path).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PlaceList {

    private static final String FILE = "/places.json";
    private static List<Entry> entries;

    static final class Entry {
        final String id;
        final String name;
        final String address;
        final String country;
        final LatLng latLng;
        final List<Integer> types;

        Entry(String id, String name, String address, String country, LatLng latLng, List<Integer> types) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.country = country;
            this.latLng = latLng;
            this.types = types;
        }

        Place toPlace() {
            return new Place(id, name, address, latLng, types);
        }
    }

    private PlaceList() {
    }

    /**
     * Places come only from places.json, read on first use and kept for the life of the process,
     * never from the Places service; a missing or unreadable file throws IllegalStateException.
     */
    static synchronized List<Entry> all() {
        if (entries == null) {
            entries = Collections.unmodifiableList(load());
        }
        return entries;
    }

    static Entry byId(String id) {
        for (Entry entry : all()) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private static List<Entry> load() {
        InputStream in = PlaceList.class.getResourceAsStream(FILE);
        if (in == null) {
            throw new IllegalStateException(FILE + " is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray places = new JSONObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("places");
            List<Entry> list = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                List<Integer> types = new ArrayList<>();
                JSONArray t = p.optJSONArray("types");
                if (t != null) {
                    for (int j = 0; j < t.length(); j++) {
                        types.add(t.getInt(j));
                    }
                }
                list.add(new Entry(p.getString("id"), p.getString("name"), p.getString("address"),
                        p.optString("country", ""), new LatLng(p.getDouble("latitude"), p.getDouble("longitude")),
                        Collections.unmodifiableList(types)));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
