// Stand-in for Google Play services' SupportStreetViewPanoramaFragment: an empty view whose
// StreetViewPanorama stand-in is handed to each getStreetViewPanoramaAsync callback on the main
// looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();
    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout stands in for the panorama view, whereas the real fragment shows
        // Street View imagery in it.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        panorama = new StreetViewPanorama();
        for (OnStreetViewPanoramaReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(OnStreetViewPanoramaReadyCallback callback) {
        StreetViewPanorama ready = panorama;
        new Handler(Looper.getMainLooper()).post(() -> callback.onStreetViewPanoramaReady(ready));
    }
}
