/*
 * Turns a Location into readable address details for a caller. onHandleIntent takes a
 * ResultReceiver from "add_receiver" and a Location from "add_location", and asks the platform
 * Geocoder for one address. It replies with code 0 when no location was given, 1 when no address
 * was found, and 2 on success. The address text goes under "address_result" and a map of fields
 * under "map_result". Without a receiver nothing is sent.
 */
package com.welrotix.socialapp.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeocodeAddressIntentService extends IntentService {

    private ResultReceiver mResultReceiver;
    private String latitude;
    private String longitude;

    /**
     * Lives on the instance, not the request; results 0 and 1 send it without adding anything.
     */
    Map mResultMap = new HashMap();

    public GeocodeAddressIntentService() {
        super("GEO_ADDY_SERVICE");
    }

    /**
     * Both keys are always present in the bundle. The map is sent as a Serializable, which HashMap
     * is.
     */
    private void sendResult(int resultCode, final String message, Map mMap) {

        Bundle resultData = new Bundle();
        resultData.putString("address_result", message);
        resultData.putSerializable("map_result", (Serializable) mMap);
        mResultReceiver.send(resultCode, resultData);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the receiver passed to this service through an extra.
        mResultReceiver = intent.getParcelableExtra("add_receiver");

        if (mResultReceiver == null) {
            Log.e("GetAddressIntentService", "No receiver, not processing the request further");
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "add_location");

        if (location == null) {

            sendResult(0, "No location, can't go further without location", mResultMap);
            return;
        }

        // Place names come back in the device's default locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1); // Get just a single address.

            // The coordinate strings are set only when getFromLocation returns without throwing.
            // After an exception, addresses stays null and result 1 is sent.
            latitude = String.valueOf(location.getLatitude());

            longitude = String.valueOf(location.getLongitude());

        } catch (Exception ioException) {
            // Catch network or other I/O problems.
            Log.e("", "Error in getting address for the location");
        }

        if (addresses == null || addresses.size() == 0) {
            sendResult(1, "No address found for the location", mResultMap);
        } else {
            Address address = addresses.get(0);

            StringBuffer address_line = new StringBuffer();

            // A missing part appends the text "null", e.g. an address without a thoroughfare gives
            // a line reading "null".
            address_line.append(address.getFeatureName() + "\n");
            address_line.append(address.getThoroughfare() + "\n");
            address_line.append("Longitude: " + longitude + "\n");
            mResultMap.put("Longitude", longitude);
            Log.e("Longitude", longitude);
            address_line.append("Latitude: " + latitude + "\n");
            mResultMap.put("Latitude", latitude);
            Log.e("Latitude", latitude);
            address_line.append("Locality: " + address.getLocality() + "\n");
            mResultMap.put("Locality", address.getLocality());
            Log.e("Locality", address.getLocality()+"jl");
            address_line.append("SubAdminArea: " + address.getSubAdminArea() + "\n");
            mResultMap.put("SubAdminArea", address.getSubAdminArea());
            address_line.append("State: " + address.getAdminArea() + "\n");
            mResultMap.put("State", address.getAdminArea());
            address_line.append("Country: " + address.getCountryName() + "\n");
            mResultMap.put("Country", address.getCountryName());
            address_line.append("Postal Code: " + address.getPostalCode() + "\n");

            // "PostalCode" is stored as null when the code is missing or empty; the other keys
            // keep whatever the Address returned.
            if (address.getPostalCode() != null && !address.getPostalCode().isEmpty()) {
                mResultMap.put("PostalCode", address.getPostalCode());
            } else{
                mResultMap.put("PostalCode", null);
            }

            Log.e("PostalCode>>", address.getPostalCode()+"jl");
            Log.e("AdminArea>>", address.getAdminArea()+"jl");
            Log.e("AddressLine>>", String.valueOf(address.getAddressLine(0)));
            // Code 2 marks success; the text has one "\n"-ended line per field.
            sendResult(2, address_line.toString(), mResultMap);
        }
    }
}
