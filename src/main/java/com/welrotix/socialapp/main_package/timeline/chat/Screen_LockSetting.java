/*
 * Hosts the screen-lock flow for the current chatroom in one container, choosing the fragment from
 * the "Action" intent extra. "NewSetup" and "Reset Password" show SetNewPasswordFragment with that
 * action as ScreenType. "lockscreen" shows ScreenLockFragment with the chatroom id as ScreenType.
 * All three branches take password, recovery and user id from ClientHolder.client. Any other
 * action value adds no fragment.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;

public class Screen_LockSetting extends AppCompatActivity {
    String action = null;
    @Override
    public void onBackPressed() {
        // The first fragment is itself on the back stack, so popping it would leave the container
        // empty. Back therefore pops only when ForgotPasswordFragment is showing, which returns to
        // the PIN pad, and finishes the activity in every other case.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && getFragmentManager().findFragmentById(
                R.id.screenlock_container).getClass().getSimpleName().equals("ForgotPasswordFragment")) {
            Log.v("vv","matched");
            fm.popBackStack();
        } else {
            finish();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlock_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screenlocktoolbar);
        // The title margin is given in pixels.
        toolbar.setTitleMarginStart(7);
        setSupportActionBar(toolbar);

        if (getIntent() != null) {
            // The branches below compare this value with exact strings, so it has to match one of
            // them for a fragment to be shown.
            action = getIntent().getStringExtra("Action");

        }

        Bundle bundle = null;
        Fragment fragment = null;

        if (action.equals("NewSetup")) {
            fragment = new SetNewPasswordFragment();
            bundle = new Bundle();
            bundle.putString("ScreenType", "NewSetup");
            bundle.putString("password", ClientHolder.client.getPassword());
            bundle.putString("recovery", ClientHolder.client.getRecovery());
            bundle.putString("userId", ClientHolder.client.getUid());
            // The two setup branches also pass the chatroom id, which the lock branch leaves out.
            bundle.putString("chatroomId", ClientHolder.client.getChatroomId());
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.screenlock_container, fragment);
            fragmentTransaction.addToBackStack("ScreenLockSetupFragment");
            fragmentTransaction.commit();
        } else if (action.equals("Reset Password")) {
            fragment = new SetNewPasswordFragment();
            bundle = new Bundle();
            bundle.putString("ScreenType", "Reset Password");
            bundle.putString("password", ClientHolder.client.getPassword());
            bundle.putString("recovery", ClientHolder.client.getRecovery());
            bundle.putString("userId", ClientHolder.client.getUid());
            bundle.putString("chatroomId", ClientHolder.client.getChatroomId());
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.screenlock_container, fragment);
            fragmentTransaction.addToBackStack("ScreenLockSetupFragment");
            fragmentTransaction.commit();
        } else if (action.equals("lockscreen")) {
            Fragment unlockFrgment = new ScreenLockFragment();
            FragmentManager fragmentManager = getFragmentManager();
            Bundle bundle1 = new Bundle();
            // The lock pad receives the chatroom id under "ScreenType" and passes it unchanged to
            // ForgotPasswordFragment.
            bundle1.putString("ScreenType", ClientHolder.client.getChatroomId());
            bundle1.putString("password", ClientHolder.client.getPassword());
            bundle1.putString("recovery", ClientHolder.client.getRecovery());
            bundle1.putString("userId", ClientHolder.client.getUid());

            unlockFrgment.setArguments(bundle1);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.screenlock_container, unlockFrgment);
            // Uses the same back stack name as the forgot-screen transaction inside
            // ScreenLockFragment.
            fragmentTransaction.addToBackStack("ScreenLockFragment");
            fragmentTransaction.commit();
        }
    }
}
