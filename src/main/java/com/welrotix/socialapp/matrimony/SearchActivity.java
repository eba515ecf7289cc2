/*
 * Shows a toolbar titled Search and places a FragmentIDSearch in the search container.
 */
package com.welrotix.socialapp.matrimony;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;

/** Search: hosts the search by profile id. */
public class SearchActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Search");
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the existing one, and a second replace would swap it for a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_container, new FragmentIDSearch()).commit();
        }
    }
}
