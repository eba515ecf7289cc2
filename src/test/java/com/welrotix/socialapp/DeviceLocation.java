/*
 * Stands in for the phone's location at the platform edge. moveTo puts a GPS fix into
 * Robolectric's LocationManager, and the Fused shadow reads that last known fix back when location
 * updates are requested, posting one result to the callback. place adds addresses to a static list
 * that the Geocoding shadow searches by distance. Call moveTo before updates are requested, since
 * a request reads only the fix held at that moment.
 */
package com.welrotix.socialapp;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Where the phone is, stood in at the edge (registered in robolectric.properties): Google's fused
 * location service answers a request for updates with the fix Robolectric's LocationManager holds,
 * and the phone's geocoder knows the places a test puts on its map.
 */
public class DeviceLocation {

    /**
     * Shared by place and Geocoding.getFromLocation; entries keep insertion order, which decides
     * which ones fill maxResults first.
     */
    private static final List<Address> places = new ArrayList<>();

    /** The phone's GPS reports this location. */
    public static void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamps the fix with the current wall-clock time, as a real GPS fix carries one.
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Puts a place on the geocoder's map. */
    public static void place(double latitude, double longitude, String locality, String state, String country, String postalCode) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(locality);
        address.setAdminArea(state);
        address.setCountryName(country);
        address.setPostalCode(postalCode);
        address.setAddressLine(0, locality + ", " + state + ", " + country);
        places.add(address);
    }

    @Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
    public static class Fused {

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            Location fix = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // With no fix yet, the callback is never called and the requester keeps waiting.
            if (fix != null) {
                // Posted rather than called directly, so the result arrives only when that looper
                // runs (for example Device.idle()); a null looper falls back to the main one.
                new Handler(looper != null ? looper : Looper.getMainLooper())
                        .post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
            }
            // An already completed task, so completion listeners see success at once.
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            return Tasks.forResult(null);
        }
    }

    @Implements(Geocoder.class)
    public static class Geocoding {

        /**
         * Reports a geocoder as available, so callers that check isPresent go on to
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /** The known places within about a kilometre. */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                // 0.01 degrees is about 1.1 km of latitude: a place at 12.970 is found from 12.975
                // (difference 0.005) but not from 12.985 (difference 0.015).
                if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.01
                        && Math.abs(place.getLongitude() - longitude) < 0.01) {
                    found.add(place);
                }
            }
            return found;
        }
    }
}
