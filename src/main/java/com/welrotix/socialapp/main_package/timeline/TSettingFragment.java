/*
 * Settings screen of the timeline. Each menu row either starts another activity or replaces the
 * fragment in timeline_container, and one row logs the user out. onCreateView titles the host's
 * action bar, installs a back arrow on the host toolbar and wires every row to onClick. The host
 * activity must be MyTimeline and must contain timeline_toolbar and timeline_container.
 */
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
    /**
     * Read when the fragment is constructed and read again in onCreateView, so the profile row
     * uses the user stored at view creation.
     */
    private String currentUserId = AppController.getInstance().getPrefManager().getUser().getUserId();


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tsetting, container, false);
        // container must be non-null, so this fragment has to be added into a container view.
        context = container.getContext();
        currentUserId = AppController.getInstance().getPrefManager().getUser().getUserId();

        ((MyTimeline) getActivity()).getSupportActionBar().setTitle("Setting");

        toolbar = getActivity().findViewById(R.id.timeline_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The arrow is removed before going back, so screens that do not set their own
                // icon are not left with this one.
                toolbar.setNavigationIcon(null);
                getActivity().onBackPressed();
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

    /**
     * Replaces whatever is in timeline_container and commits without adding to the back stack.
     */
    private void openFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.timeline_container, fragment);
        transaction.commit();
    }


    @Override
    public void onClick(View v)
    {

        Intent intent = null;
        Fragment fragment;
        Bundle args;
        // One case per row wired in setClickListeners; clicks on any other view do nothing.
        switch (v.getId())
        {
            case R.id.stng_add_post:
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                intent = new Intent(getActivity(), AddNew_updates.class);
                startActivity(intent);
                break;
            case R.id.stng_invite:
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                intent = new Intent(context, InvitePeople.class);
                startActivity(intent);
                break;
            case R.id.stng_chat_history:
                // While the sync state is "Installation", the installation screen with a searching
                // message is shown instead of the chat screen.
                if (AppController.getInstance().getPrefManager().getSyncState().equals("Installation"))
                {
                    args = new Bundle();
                    args.putString("message", "Searching your friends");
                    fragment = new InstallationFragment();
                    fragment.setArguments(args);
                    openFragment(fragment);
                }
                else
                {
                    intent = new Intent(getActivity(), Chat_HomeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.stng_myprofile:
                args = new Bundle();
                args.putString("flag", "my profile");
                // Opens the profile screen for the signed-in user by passing their own id as
                // Friendid.
                args.putString("Friendid", currentUserId);
                fragment = new MyProfileFragment();
                fragment.setArguments(args);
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
                // Clears the stored login, closes the timeline activity and starts the splash
                // screen.
                AppController.getInstance().getPrefManager().logout();
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(), SplashActivity.class));

                break;
        }
    }
}
