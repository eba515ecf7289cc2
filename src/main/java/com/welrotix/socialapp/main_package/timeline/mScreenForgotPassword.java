/*
 * Forgot-password step of the screen-lock flow: the user types the recovery hint, and a correct
 * hint opens the lock setup screen. The stored password and hint arrive as arguments in onCreate,
 * and onRecoverClicked compares the typed text with the hint. On a match the stored values are
 * passed on to mScreenLockSetupFragment. The host must be mScreen_LockSetting with
 * screenlocktoolbar and screenlock_container.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welrotix.socialapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class mScreenForgotPassword extends Fragment
{
    private Toolbar toolbar = null;
    private TextInputEditText hintInput;
    private String password = null;
    private String recoveryHint = null;


    /**
     * Clears the toolbar's back arrow only when this fragment is being removed, not when it is
     * merely detached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        if (isRemoving())
            if (toolbar != null)
                toolbar.setNavigationIcon(null);
    }



    private void onBackClicked(View view)
    {
        toolbar.setNavigationIcon(null);
        requireActivity().onBackPressed();
    }

    /**
     * Needs recoveryHint set from the arguments before any click. The checks run in order: no
     * stored hint, empty input, exact match, otherwise invalid. Example: stored "Blue" and typed
     * "blue" gives "Invalid Hint !", because equals is case-sensitive.
     */
    private void onRecoverClicked(View view)
    {
        String entered_hint = Objects.requireNonNull(hintInput.getText()).toString();
        String message = null;
        if (recoveryHint.equals(""))
            message = "Hint not found !";
        else if (entered_hint.isEmpty())
            message = "please enter !";
        else if (entered_hint.equals(recoveryHint))
            openLockSetup(new mScreenLockSetupFragment());
        else
            message = "Invalid Hint !";

        if (message != null)
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Tags the next screen as "Forgot Password" and hands it the current password and hint, then
     * replaces the screen-lock container's content with it.
     */
    private void openLockSetup(Fragment fragment)
    {
        Bundle args = new Bundle();
        args.putString("ScreenType", "Forgot Password");
        args.putString("password", password);
        args.putString("recovery", recoveryHint);
        fragment.setArguments(args);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.screenlock_container, fragment);
        transaction.commit();
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null)
        {
            password = getArguments().getString("password");
            recoveryHint = getArguments().getString("recovery");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_screen_forgot_password, container, false);
        // The host must be mScreen_LockSetting, and its support action bar must exist.
        Objects.requireNonNull(((mScreen_LockSetting) requireActivity()).getSupportActionBar()).setTitle("Forgot Password");

        // The toolbar belongs to the host activity, so the back arrow set here stays until
        // onBackClicked or onDetach clears it.
        toolbar = requireActivity().findViewById(R.id.screenlocktoolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        hintInput = view.findViewById(R.id.recover_et);
        ((AppCompatButton)view.findViewById(R.id.recover_btn)).setOnClickListener(this::onRecoverClicked);

        return view;
    }


}
