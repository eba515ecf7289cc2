/*
 * Displays a friend's profile from a UserProfile passed in the arguments under "OBJUSER". onCreate
 * reads it, and onCreateView hides the host's action bar, loads the photo and fills the text
 * fields. onDetach shows the bar again, and the back image triggers the host's back press.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.chat.core.model.UserProfile;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

public class ViewFrndProfileFragment extends Fragment {

    private Context mContext;
    private ImageView myprofileImage, frdprofileBack;
    private TextView fname, fjobdes,fdes, fgender, eamil, fnumber, faddress;
    /**
     * The initial object is replaced in onCreate by the argument. Arguments are required, because
     * a null bundle throws there.
     */
    private UserProfile userProfile = new UserProfile();

    @Override
    public void onDetach() {
        // Shows the action bar again that onCreateView hid, so the screen returned to has its bar.
        super.onDetach();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The stored value must be a UserProfile or null, otherwise the cast throws.
        userProfile = (UserProfile) bundle.getSerializable("OBJUSER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frnd_profiledetail, container, false);
        mContext = container.getContext();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        myprofileImage = view.findViewById(R.id.ffimage);
        // The stored photo path is appended to the server's base path.
        ImageUtils.loadImageCropped(mContext, "https://social.example/fcm/fcm_chat/v1/" + userProfile.getPhoto(),myprofileImage);

        frdprofileBack= view.findViewById(R.id.ffprofileback);
        frdprofileBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving goes through the host's back handling, which detaches this fragment and
                // shows the bar again.
                getActivity().onBackPressed();
            }
        });

        fname = view.findViewById(R.id.ffname);
        fname.setText(userProfile.getName());
        fjobdes = view.findViewById(R.id.ffd_user_job);
        fjobdes.setText(userProfile.getDesignation());
        fdes = view.findViewById(R.id.ffd_user_description);
        fdes.setText(userProfile.getDescription());
        fgender = view.findViewById(R.id.ffd_gender);
        fgender.setText(userProfile.getGender());
        eamil = view.findViewById(R.id.ffd_user_email);
        eamil.setText(userProfile.getEmail());
        fnumber = view.findViewById(R.id.ffd_user_number);
        fnumber.setText(userProfile.getMobile());
        faddress = view.findViewById(R.id.ffd_address);
        faddress.setText(userProfile.getAddress());
        return view;
    }
}
