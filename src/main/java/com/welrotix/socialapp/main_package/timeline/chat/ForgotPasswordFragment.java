/*
 * Recovery step of the screen-lock flow, shown in Screen_LockSetting's screenlock_container. It
 * receives the lock state through its arguments and compares the text typed by the user with the
 * stored recovery hint. On a match it replaces itself with SetNewPasswordFragment and forwards the
 * same state. Otherwise it shows a snackbar. It puts a back arrow on the host activity's toolbar
 * and clears that arrow when going back or when the fragment is removed.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

public class ForgotPasswordFragment extends Fragment {

    private Toolbar toolbar = null;
    private TextInputEditText recoverEditText;

    private AppCompatButton recoverButton;

    private String chatRoomId = null, password=null, recoveryHint=null, userId=null;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Replace the current fragment in the screen lock container
     **/
    private void replaceFragment(Fragment destFragment,String screenName) {
        // Forwards the state this screen received; SetNewPasswordFragment reads these same keys.
        Bundle bundle=new Bundle();
        bundle.putString("ScreenType",screenName);
        bundle.putString("chatroomId",chatRoomId);
        bundle.putString("userId",userId);
        bundle.putString("password",password);
        bundle.putString("recovery",recoveryHint);

        destFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();

        // Use the FragmentManager to open up a new FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Put the destination fragment into the container
        fragmentTransaction.replace(R.id.screenlock_container, destFragment);

        // The transaction is not added to the back stack, so pressing back afterwards does not
        // bring this fragment back.
        fragmentTransaction.commit();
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

            chatRoomId =getArguments().getString("ScreenType");
            password =getArguments().getString("password");
            recoveryHint=getArguments().getString("recovery");
            userId=getArguments().getString("userId");
        }
    }

    /*
    *     Called to have the fragment instantiate its user interface view.
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view= inflater.inflate(R.layout.fragment_screen_forgot_password, container, false);

        ((Screen_LockSetting) getActivity()).getSupportActionBar().setTitle("Forgot Password");


        // The toolbar belongs to the host activity's layout. The cast above requires the host to
        // be Screen_LockSetting.
        toolbar = (Toolbar) getActivity().findViewById(R.id.screenlocktoolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow is cleared before going back, so the screen shown next does not keep
                // this back icon.
                toolbar.setNavigationIcon(null);
                getActivity().onBackPressed();
            }
        });

        recoverEditText=(TextInputEditText)view.findViewById(R.id.recover_et);
        recoverButton=(AppCompatButton)view.findViewById(R.id.recover_btn);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recoverHint=recoveryHint;
                String msgEntered=recoverEditText.getText().toString();
                String msg="";
                // Checks run in a fixed order: no stored hint, nothing typed, exact case-sensitive
                // match, otherwise invalid. For example, stored "blue" and typed "Blue" shows
                // "Invalid Hint !".
                if(recoverHint.equals(""))
                    msg="Hint not found !";
                else if(msgEntered.isEmpty())
                    msg="please enter !";
                else if(msgEntered.equals(recoveryHint)) {
                    // A match opens SetNewPasswordFragment with ScreenType "Forgot Password", so
                    // that screen does not ask for the old password. The return skips the
                    // snackbar.
                    replaceFragment(new SetNewPasswordFragment(),"Forgot Password");
                    return;
                }
                else
                    msg="Invalid Hint !";
                Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // isRemoving is true only while this fragment is being removed from its activity, not
        // merely when the activity goes away. In that case the shared toolbar loses the arrow this
        // fragment added.
        if (isRemoving()) {
            if(toolbar!=null)
                toolbar.setNavigationIcon(null);
        }
    }
}
