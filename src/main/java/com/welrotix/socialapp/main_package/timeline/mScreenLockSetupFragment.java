/*
 * Form for setting or resetting the lock password together with a recovery hint. The ScreenType
 * argument picks the mode: "Reset Password" shows the old-password row, changes the toolbar title
 * and makes savePassword require the old password to equal the password argument, while any other
 * value acts as a new setup. savePassword checks the fields in a fixed order and shows the first
 * problem in a Snackbar. On success it stores the PIN and hint through ChatDatabaseHelper and
 * finishes the activity.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.welrotix.socialapp.R;
import app.chat.database.ChatDatabaseHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

public class mScreenLockSetupFragment extends Fragment {

    private View rootView;
    /**
     * Mode string from the arguments; it must be non-null because onCreateView and savePassword
     * call equals on it.
     */
    private String screenType;
    private RelativeLayout oldPasswordLayout;
    /**
     * Current password, used only in reset mode to check the old-password field.
     */
    private String password;
    private Context context;
    private AppCompatButton saveButton;

    private TextInputEditText oldPasswordInput;
    private TextInputEditText newPasswordInput;
    private TextInputEditText confirmPasswordInput;
    private TextInputEditText recoveryInput;

    public mScreenLockSetupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null ) {
            screenType = getArguments().getString("ScreenType");
            password = getArguments().getString("password");
            getArguments().getString("recovery");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_screen_lock_setup, container, false);
            oldPasswordLayout = (RelativeLayout)rootView.findViewById(R.id.rl_oldPassword);

            // Kept for the success Toast in savePassword.
            context = container.getContext();

            ((mScreen_LockSetting)requireActivity()).getSupportActionBar().setTitle("New Password");

            // The title defaults to New Password; only reset mode overrides it and reveals the
            // old-password row.
            if(screenType.equals("Reset Password")) {
                ((mScreen_LockSetting)requireActivity()).getSupportActionBar().setTitle("Reset Password");
                oldPasswordLayout.setVisibility(View.VISIBLE);
            }

            oldPasswordInput = (TextInputEditText)rootView.findViewById(R.id.old_password);
            newPasswordInput = (TextInputEditText)rootView.findViewById(R.id.new_password);
            confirmPasswordInput = (TextInputEditText)rootView.findViewById(R.id.confirm_password);
            recoveryInput = (TextInputEditText)rootView.findViewById(R.id.recovery_text);

            saveButton = (AppCompatButton) rootView.findViewById(R.id.save_password);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Finishes only when savePassword reports true; on any failure the form stays
                    // open with its Snackbar.
                    if (savePassword(view)) {
                        requireActivity().finish();
                    }
                }
            });

        return rootView;
    }

    /**
     * Returns true only after savePersonalizePin reports 1; every other outcome sets msg and
     * returns false.
     */
    private boolean savePassword(View view) {
        boolean bReturn = false;
        String  msg = "";

            String  newPassword = newPasswordInput.getText().toString();
            String     oldPassword = oldPasswordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            String            hint = recoveryInput.getText().toString();

            // The checks run in order and only the first failure is reported, e.g. with confirm
            // and hint both empty, only "Enter confirm password !" is shown.
            if (newPassword.isEmpty()) {
                msg = "Enter new password !";
            } else if (confirmPassword.isEmpty()) {
                msg = "Enter confirm password !";
            } else if (hint.isEmpty()) {
                msg = "Enter hint !";
            } else if (!newPassword.equals(confirmPassword)) {
                msg = "Confirm password not matched !";
            } else {
                    if (!screenType.equals("Reset Password")) {
                        if (new ChatDatabaseHelper(requireActivity()).savePersonalizePin(newPassword, hint) == 1) {
                            Toast.makeText(context, "New password set successfully!", Toast.LENGTH_SHORT).show();
                            requireActivity().finish();
                            bReturn = true;
                        } else {
                            msg = "Failed to save password !";
                        }
                    } else {
                        // In reset mode the old password is checked only after the new, confirm
                        // and hint fields pass.
                        if (oldPassword.isEmpty() || oldPassword.equals("")) {
                            msg = "Enter old password !";
                        } else if (!oldPassword.equals(password)) {
                            msg = "Incorrect old password !";
                        } else {
                            if (new ChatDatabaseHelper(requireActivity()).savePersonalizePin(newPassword,hint) == 1) {
                                Toast.makeText(context, "Password reset successfully!", Toast.LENGTH_SHORT).show();
                                requireActivity().finish();
                                bReturn = true;
                            } else {
                                msg = "Failed to save password !";
                            }
                        }
                    }
            }

        // An empty msg means success, so no Snackbar is shown.
        if (!msg.equals("")) {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
        }

        return bReturn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
