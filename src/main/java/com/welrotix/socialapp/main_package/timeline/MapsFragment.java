/*
 * Fragment that holds a nested map fragment. Once the map loads, it shows one titled marker at a
 * fixed coordinate and moves the camera there without animation. onCreateView inflates the layout,
 * onViewCreated finds the child map fragment and requests the map, and the callback field adds the
 * marker.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welrotix.socialapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsFragment extends Fragment {

    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {

            // Latitude comes first, then longitude: -34 and 151.
            LatLng sydney = new LatLng(-34, 151);
            MarkerOptions markerOptions = new MarkerOptions().position(sydney);
            markerOptions.title("Marker in Sydney");
            googleMap.addMarker(markerOptions);
            // moveCamera with newLatLng only recenters the view and keeps the current zoom level.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the child fragment manager because the map fragment is nested in this fragment's
        // own layout. If the lookup returns null, no map is requested and the callback never runs.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(mapReadyCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maps, container,
                false);
    }
}
