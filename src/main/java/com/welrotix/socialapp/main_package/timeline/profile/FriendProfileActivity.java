/*
 * Hosts a friend's profile screen. onCreate reads the FriendId extra, passes it in a Bundle to a
 * FrndProfileFragment placed in the container, and builds a local broadcast receiver. onResume
 * registers that receiver and onPause removes it; when registration completes, it clears the pull
 * flag and reports the user online.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.utils.AppController;

public class FriendProfileActivity extends AppCompatActivity
{
	private String friendId;
	private BroadcastReceiver registrationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_profile);
		Toolbar toolbar = (Toolbar)findViewById(R.id.frnd_frg_toolbar);
		setSupportActionBar(toolbar);
		if (getIntent() != null){
			friendId = getIntent().getStringExtra("FriendId");
		}

		registrationReceiver = new BroadcastReceiver()
		{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals("registrationComplete"))
					{
						AppController.getInstance().getPrefManager().setPullFlag("false");
						ChatHelper.sayOnlineStatus("Online");
					}
				}
		};

		// FriendId is null when the extra is absent, and the fragment receives it as given;
		// replace swaps out any fragment already in the container.
		Fragment timelineFragment = new FrndProfileFragment();
		Bundle argsTime = new Bundle();
		argsTime.putString("FriendId",friendId);
		timelineFragment.setArguments(argsTime);
		FragmentTransaction transactionTime = getSupportFragmentManager().beginTransaction();
		transactionTime.replace(R.id.friendprofile_container, timelineFragment);
		transactionTime.commit();
	}

	@Override
	public void onBackPressed()
	{
		// Pops the framework fragment manager's back stack when it has entries; otherwise back
		// press falls through to the default, which finishes the activity.
		if (getFragmentManager().getBackStackEntryCount() > 0)
		{
			getFragmentManager().popBackStack();
		}else
			super.onBackPressed();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Paired with the unregister in onPause, so broadcasts are handled only while this screen
		// is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,new IntentFilter("registrationComplete"));
	}

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }
}
