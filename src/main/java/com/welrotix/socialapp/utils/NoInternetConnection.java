package com.welrotix.socialapp.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotix.socialapp.R;

/** Shown by the launcher when the device has no network connection. */
public class NoInternetConnection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet_connection);
    }
}
