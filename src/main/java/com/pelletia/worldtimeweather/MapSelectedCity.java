package com.pelletia.worldtimeweather;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The selected city on a map, with a marker named after it.
 */
public class MapSelectedCity extends AppCompatActivity implements OnMapReadyCallback {

    private double latitude;
    private double longitude;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_selected_city);
        Bundle extras = getIntent().getExtras();
        latitude = extras.getDouble("EXTRA_LATITUDE");
        longitude = extras.getDouble("EXTRA_LONGITUDE");
        cityName = extras.getString("EXTRA_CITY_NAME");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng city = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(city).title(cityName));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(city, 10));
    }
}
