// Stand-in for Google Maps: fragment showing a plain text placeholder listing markers and camera.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private TextView placeholder;

    public SupportMapFragment() {
    }

    /**
     * Runs the callback at once, on the calling thread, when the view exists, and otherwise queues
     * it until onViewCreated. The library calls back on the main thread once its map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    /**
     * Returns a plain TextView listing markers and the camera, where the library shows a rendered
     * map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(229, 236, 240));
        placeholder.setTextColor(Color.rgb(32, 33, 36));
        placeholder.setGravity(Gravity.CENTER);
        int pad = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);
        placeholder.setPadding(pad, pad, pad, pad);
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.setOnChange(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        refresh();
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        map.setOnChange(null);
        placeholder = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (placeholder == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Marker m : map.getMarkers()) {
            sb.append("Map: ").append(m.getTitle() == null ? "" : m.getTitle())
                    .append(' ').append(format(m.getPosition())).append('\n');
        }
        if (sb.length() == 0) {
            sb.append("Map\n");
        }
        LatLng target = map.getCameraTarget();
        if (target != null) {
            sb.append("Camera: ").append(format(target))
                    .append(String.format(Locale.US, " zoom %.1f", map.getZoom()));
        }
        placeholder.setText(sb.toString().trim());
    }

    private static String format(LatLng p) {
        return p == null ? "()" : String.format(Locale.US, "(%.4f, %.4f)", p.latitude, p.longitude);
    }
}
