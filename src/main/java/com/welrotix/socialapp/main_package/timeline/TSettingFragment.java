package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.invite.InvitePeople;
import com.welrotix.socialapp.main_package.timeline.profile.MyProfileFragment;
import com.welrotix.socialapp.main_package.timeline.profile.PersonalizedProfileFragment;
import com.welrotix.socialapp.main_package.timeline.profile.PrivacyFragment;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.SplashActivity;

public class TSettingFragment extends Fragment implements View.OnClickListener
{
    private Context context;
    private Toolbar toolbar;
    private String currentUserId = AppController.getInstance().getPrefManager().getUser().getUserId();


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void u0(Bundle savedInstanceState)
    {
        super.u0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tsetting, container, false);
        context = container.getContext();
        currentUserId = AppController.getInstance().getPrefManager().getUser().getUserId();

        ((MyTimeline) u()).getSupportActionBar().y("Setting");

        toolbar = u().findViewById(R.id.timeline_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toolbar.setNavigationIcon(null);
                u().onBackPressed();
            }
        });
        setClickListeners(view);
        return view;
    }


    private void setClickListeners(View v)
    {
        v.findViewById(R.id.stng_add_post).setOnClickListener(this);
        v.findViewById(R.id.stng_chat_history).setOnClickListener(this);
        v.findViewById(R.id.stng_myprofile).setOnClickListener(this);
        v.findViewById(R.id.stng_personalizedprofile).setOnClickListener(this);
        v.findViewById(R.id.stng_invite).setOnClickListener(this);
        v.findViewById(R.id.stng_privacy).setOnClickListener(this);
        v.findViewById(R.id.stng_logout).setOnClickListener(this);
    }

    private void openFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = u().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.s(R.id.timeline_container, fragment);
        transaction.j();
    }


    @Override
    public void onClick(View v)
    {

        Intent intent = null;
        Fragment fragment;
        Bundle args;
        switch (v.getId())
        {
            case R.id.stng_add_post:
                u().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                intent = new Intent(u(), AddNew_updates.class);
                startActivity(intent);
                break;
            case R.id.stng_invite:
                u().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                intent = new Intent(context, InvitePeople.class);
                startActivity(intent);
                break;
            case R.id.stng_chat_history:
                if (AppController.getInstance().getPrefManager().getSyncState().equals("Installation"))
                {
                    args = new Bundle();
                    args.putString("message", "Searching your friends");
                    fragment = new InstallationFragment();
                    fragment.A1(args);
                    openFragment(fragment);
                }
                else
                {
                    intent = new Intent(u(), Chat_HomeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.stng_myprofile:
                args = new Bundle();
                args.putString("flag", "my profile");
                args.putString("Friendid", currentUserId);
                fragment = new MyProfileFragment();
                fragment.A1(args);
                openFragment(fragment);
                break;
            case R.id.stng_personalizedprofile:
                fragment = new PersonalizedProfileFragment();
                openFragment(fragment);
                break;
            case R.id.stng_privacy:
                fragment = new PrivacyFragment();
                openFragment(fragment);
                break;
            case R.id.stng_logout:
                AppController.getInstance().getPrefManager().logout();
                u().finish();
                u().startActivity(new Intent(u(), SplashActivity.class));

                break;
        }
    }
}
