/*
 * Shows the privacy layout. When the view is created it makes the host's action bar visible and
 * titles it "Privacy", and the casts require the host to be MyTimeline.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;

public class PrivacyFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bar is shown explicitly because another screen may have hidden it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((MyTimeline) getActivity()).getSupportActionBar().setTitle("Privacy");
        return view;
    }
}
