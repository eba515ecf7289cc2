/*
 * Full-screen map that places one marker at a coordinate passed in the launching intent. onCreate
 * reads the "lat" and "lon" double extras, each defaulting to 0.0, and then asks the layout's map
 * fragment for the map. onMapReady runs later, adds the marker and animates the camera to zoom 12
 * over that point.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welrotix.socialapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    /**
     * Boxed values set in onCreate before getMapAsync is called, so they are non-null when
     * onMapReady unboxes them.
     */
    private Double latitude,longitude;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng currentlocation = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(currentlocation));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentlocation,12.0f));
        googleMap.setMaxZoomPreference(80.0f);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        latitude = getIntent().getDoubleExtra("lat",0.0);
        longitude = getIntent().getDoubleExtra("lon",0.0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The cast expects R.id.map in activity_maps to be a SupportMapFragment. The callback then
        // arrives on this activity's onMapReady.
        mapFragment.getMapAsync(this);
    }

}
