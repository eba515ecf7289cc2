/*
 * Hosts the lock screens in one container and picks which one to show from the Action extra.
 * "NewSetup" and "Reset Password" open mScreenLockSetupFragment, "lockscreen" opens
 * mScreenLockFragment, and any other value shows no fragment. The Password and Hint extras are
 * forwarded as the fragments' password and recovery arguments, except in new setup.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrotix.socialapp.R;

public class mScreen_LockSetting extends AppCompatActivity {

    /**
     * Read from the intent in onCreate; it must be non-null there, because equals is called on it.
     */
    String action = null;
    String password = null;
    String hint = null;

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Back pops only while the visible fragment is the forgot-password screen, which returns
        // to the PIN pad; in every other case the activity closes, even though the first fragment
        // was added to the back stack.
        if(manager.getBackStackEntryCount()>0 && getSupportFragmentManager().findFragmentById(R.id.screenlock_container).getClass().getSimpleName().equals("mScreenForgotPassword") ){
            Log.v("vv","matched");
                    manager.popBackStack();
        } else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlock_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.screenlocktoolbar);
        toolbar.setTitleMarginStart(7);
        setSupportActionBar(toolbar);

        if (getIntent() != null) {
            action = getIntent().getStringExtra("Action");
            password = getIntent().getStringExtra("Password");
            hint = getIntent().getStringExtra("Hint");
        }

        Bundle args = null;
        Fragment fragment = null;
        FragmentManager fragmentManager = null;
        FragmentTransaction transaction = null;
        if (action.equals("NewSetup")) {
            args = new Bundle();
            args.putString("ScreenType", "NewSetup");
            fragment = new mScreenLockSetupFragment();
        } else if (action.equals("Reset Password")) {
            args = new Bundle();
            args.putString("ScreenType", "Reset Password");
            args.putString("password", password);
            args.putString("recovery", hint);
            fragment = new mScreenLockSetupFragment();
        } else if (action.equals("lockscreen")) {
            args = new Bundle();
            args.putString("password", password);
            args.putString("recovery", hint);
            fragment = new mScreenLockFragment();
            fragment.setArguments(args);
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.screenlock_container, fragment);
            transaction.addToBackStack("mScreenLockFragment");
            transaction.commit();
            // The lockscreen branch commits on its own and returns, so the shared commit below
            // handles only the two setup modes.
            return;
        } else {
            return;
        }
        // Both setup modes reach here with args and fragment already set.
        fragment.setArguments(args);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.screenlock_container, fragment);
        transaction.addToBackStack("mScreenLockSetupFragment");
        transaction.commit();
    }
}
