/*
 * Dialog that shows a hybrid Google map centred at fixed coordinates, with one marker there.
 * onCreateView asks the map fragment in the layout for the map asynchronously. onMapReady then
 * sets up the camera and marker.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.welrotix.socialapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowMap extends DialogFragment implements OnMapReadyCallback
{
    GoogleMap map;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);

        // The map lives in a child SupportMapFragment with id map inside fragment_maps, so it is
        // found through the child fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // For zooming automatically to the location of the marker

        double lat = 37.7688472;
        double lang = -122.4130859;
        LatLng NEWYORK = new LatLng(lat, lang);
        // Zoom level 11 centred on the fixed point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(NEWYORK, 11));

        // Adding a marker to the TEST position

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(NEWYORK);
        markerOptions.title("Current Position");
        // Hue 300 degrees, the same value as BitmapDescriptorFactory.HUE_MAGENTA.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(300));
        map.addMarker(markerOptions);

    }

}
