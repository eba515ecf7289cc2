/*
 * Shows the dial layout as a screen of its own and holds no other logic.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotix.socialapp.R;

public class Dial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
    }

}
