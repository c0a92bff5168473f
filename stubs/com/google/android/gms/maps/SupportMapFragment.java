// Stand-in for Google Maps' SupportMapFragment: shows a plain map view and hands its GoogleMap to getMapAsync callbacks on the main thread.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapCanvasView(inflater.getContext(), obtainMap());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // The callback is posted at once, even before the fragment has a view, whereas Google Maps
        // waits until its map is set up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(obtainMap());
            }
        });
    }

    private GoogleMap obtainMap() {
        if (map == null) {
            Resources resources = getContext() != null ? getContext().getResources() : Resources.getSystem();
            map = new GoogleMap(resources.getDisplayMetrics().density);
        }
        return map;
    }
}
