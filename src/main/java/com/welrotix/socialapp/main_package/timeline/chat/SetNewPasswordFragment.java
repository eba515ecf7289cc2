/*
 * Form that sets or resets the lock password and recovery hint for a chat room, hosted by
 * Screen_LockSetting. The ScreenType argument picks the flow. "Reset Password" shows the
 * old-password row and requires it to match the password passed in; any other value, such as
 * "Forgot Password" from the recovery screen, skips that check. A save succeeds only when
 * updatePassword reports 1. It then mirrors the new password and hint into ClientHolder.client and
 * finishes the activity.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.chat.database.ChatDatabaseHelper;

import com.welrotix.socialapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

public class SetNewPasswordFragment extends Fragment{

    private Context context;
    private AppCompatButton saveButton;
    private TextInputEditText oldPasswordEdit;
    private TextInputEditText newPasswordEdit;
    private TextInputEditText confirmPasswordEdit;
    private TextInputEditText recoveryHintEdit;
    private View rootView;

    private String chatRoomId;
    private RelativeLayout oldPasswordLayout;

    private String screenType, userId, oldPassword;
    public SetNewPasswordFragment() {
        // Required empty public constructor
    }


    /*
    *  Called when a fragment is first attached to its context. onCreate(Bundle) will be called after this.
    * */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /*
    * Called to do initial creation of a fragment.
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // The recovery value is read here but not kept; this screen takes a new hint from the
            // form instead.
            screenType =getArguments().getString("ScreenType");
            oldPassword =getArguments().getString("password");
            getArguments().getString("recovery");
            userId=getArguments().getString("userId");
            chatRoomId =getArguments().getString("chatroomId");
        }
    }

    /*
    *     Called to have the fragment instantiate its user interface view.
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_screen_lock_setup, container, false);
        oldPasswordLayout=(RelativeLayout) rootView.findViewById(R.id.rl_oldPassword);
           // The container's context is kept for the toasts shown after a save.
           context=container.getContext();

        ((Screen_LockSetting) getActivity()).getSupportActionBar().setTitle("New Password");

        if(screenType.equals("Reset Password")){
            ((Screen_LockSetting) getActivity()).getSupportActionBar().setTitle("Reset Password");
            // Only the reset flow makes the old-password row visible. In the other flow that field
            // is read but never checked.
            oldPasswordLayout.setVisibility(View.VISIBLE);
        }
        oldPasswordEdit=(TextInputEditText) rootView.findViewById(R.id.old_password);
        newPasswordEdit=(TextInputEditText) rootView.findViewById(R.id.new_password);
        confirmPasswordEdit=(TextInputEditText) rootView.findViewById(R.id.confirm_password);
        recoveryHintEdit =(TextInputEditText) rootView.findViewById(R.id.recovery_text);
        saveButton=(AppCompatButton)rootView.findViewById(R.id.save_password);
        saveButton.setOnClickListener((View v) -> onSaveClicked(v));

        return rootView;
    }

    private void onSaveClicked(View v){
        if(validateAndSave(v)) {
            getActivity().finish();
        }
    }

    /**
     * Returns true only after a successful write; every failure shows one snackbar message and
     * returns false.
     */
    private boolean validateAndSave(View v) {
        final String newPass=newPasswordEdit.getText().toString();
        String oldPass=oldPasswordEdit.getText().toString();
        String confirmPass=confirmPasswordEdit.getText().toString();
        String recoveryHint=recoveryHintEdit.getText().toString();
        String msg="";
        // The common checks come first: new password, confirm, hint, then match. For example, new
        // "abc", confirm "abd" and hint "x" gives "Confirm password not matched !". The old
        // password is checked only after all of these pass.
        if(newPass.isEmpty()){
            msg="Enter new password !";
        }else if(confirmPass.isEmpty()){
            msg="Enter confirm password !";
        }else if(recoveryHint.isEmpty()){
            msg="Enter hint !";
        }else if(!newPass.equals(confirmPass)){
            msg="Confirm password not matched !";
        }else{
            if(!screenType.equals("Reset Password")){
                // updatePassword must return exactly 1. Any other count shows "Password not saved
                // !" and keeps the screen open.
                int result = new ChatDatabaseHelper(getActivity()).updatePassword(chatRoomId, userId, newPass, recoveryHint);
                if(result==1) {
                    Toast.makeText(context, "New password set successfully!", Toast.LENGTH_SHORT).show();
                    // The shared ClientHolder.client is updated only after the database write
                    // succeeds, so it stays in step with the stored password and hint.
                    ClientHolder.client.setPassword(newPass);
                    ClientHolder.client.setRecoveryHint(recoveryHint);
                    getActivity().finish();
                    return true;
                }
                msg="Password not saved !";
            }else{
                if(!oldPass.isEmpty() && !oldPass.equals("")){
                    // The typed old password is compared case-sensitively with the password
                    // argument given to this fragment, not re-read from the database.
                    if(oldPass.equals(oldPassword)){
                        int result = new ChatDatabaseHelper(getActivity()).updatePassword(chatRoomId, userId, newPass, recoveryHint);
                        if(result==1) {
                            Toast.makeText(context, "Password reset successfully!", Toast.LENGTH_SHORT).show();
                            ClientHolder.client.setPassword(newPass);
                            ClientHolder.client.setRecoveryHint(recoveryHint);
                            getActivity().finish();
                            return true;
                        }
                        msg="Password not saved !";
                    }else{
                        msg="Incorrect old password !";
                    }
                }else{
                    msg="Enter old password !";
                }
            }

        }
        // Every failure path ends here, so onSaveClicked keeps the screen open.
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
