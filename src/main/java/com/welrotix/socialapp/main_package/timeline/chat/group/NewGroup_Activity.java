/*
 * Hosts the group screens in newgroup_container. The launching intent's "groupObject" extra picks
 * GroupDetailFragment when it equals "detail", and NewGroupFragment otherwise. Back presses pop
 * fragments stacked on top, such as AddParticipantsFragment, before the activity closes.
 */
package com.welrotix.socialapp.main_package.timeline.chat.group;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;

public class NewGroup_Activity  extends AppCompatActivity {

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// Stacked fragments are popped one per press; the activity finishes only when none remain.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			finish();
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new__group);
		Toolbar toolbar = (Toolbar) findViewById(R.id.newgrouptoolbar);
		setSupportActionBar(toolbar);

		Fragment mFragment = null;
		if (getIntent() != null) {

			// The extra must be present, since equals is called on the value getStringExtra
			// returns.
			if (getIntent().getStringExtra("groupObject").equals("detail")) {
				Bundle bundle = new Bundle();
				bundle.putString("groupObject", "send");
				mFragment = new GroupDetailFragment();
				mFragment.setArguments(bundle);

			} else {
				mFragment = new NewGroupFragment();
			}
			FragmentManager manager = getFragmentManager();
			FragmentTransaction transaction = manager
					.beginTransaction();
			transaction.replace(R.id.newgroup_container, mFragment);
			transaction.commit();
		}

	}

}
