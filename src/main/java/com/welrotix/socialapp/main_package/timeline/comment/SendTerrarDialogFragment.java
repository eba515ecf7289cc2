/*
 * Shows a bottom sheet holding a list of chat rooms, a comment box and a send area. setupDialog
 * inflates the layout and hooks the sheet's behavior so that hiding the sheet dismisses the
 * fragment. Tapping a row flips that room's selected flag, and the send area disables itself on
 * each tap. onCreate reads four strings from the arguments bundle.
 */
package com.welrotix.socialapp.main_package.timeline.comment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welrotix.socialapp.R;
import app.chat.data.model.ChatRoom;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class SendTerrarDialogFragment extends BottomSheetDialogFragment {

    private View dialogView;
    private ListView userList;
    private EditText commentInput;
    private LinearLayout sendLayout;
    private ArrayList<ChatRoom> users;


    /**
     * Registered on the sheet's behavior in setupDialog. Only the hidden state is acted on, so
     * swiping the sheet fully down also closes the dialog fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // dismiss the dialog once the sheet is hidden
            if(newState == BottomSheetBehavior.STATE_HIDDEN){

                dismiss();
            }
        }


        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialogView = View.inflate(getContext(),R.layout.dialog_sendterrar_comment,null);
        dialog.setContentView(dialogView);
        // The content view's parent is the sheet container of the bottom sheet dialog, and its
        // layout params carry the BottomSheetBehavior. The parent exists only after setContentView
        // has attached dialogView.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) dialogView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // When the params carry no behavior or a different one, no callback is set, and hiding the
        // sheet then does not dismiss the fragment.
        if(behavior!=null) {
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
            }
        }

        userList = (ListView) dialogView.findViewById(R.id.alluser_lists);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes users directly, so users must hold the same rooms in the same
                // order as the rows shown.
                ChatRoom room = users.get(i);
                room.setSelected(!room.isSelected()); // toggle selection
                users.set(i, room); // update list
            }
        });
        commentInput = (EditText)dialogView.findViewById(R.id.ed_sbcomment);
        sendLayout = (LinearLayout) dialogView.findViewById(R.id.send_terrar);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send area is disabled on every tap and enabled again only when the input is
                // empty; with text in the box it stays disabled.
                sendLayout.setEnabled(false);
                if(commentInput.getText().toString().isEmpty()){
                    sendLayout.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each of "uid", "pid", "comment_id" and "data" is read as a string, and a missing key
        // yields null.
        Bundle send_terrar_bundle = getArguments();
        String userID = send_terrar_bundle.getString("uid");
        String postID = send_terrar_bundle.getString("pid");
        String commentID = send_terrar_bundle.getString("comment_id");
        String comment = send_terrar_bundle.getString("data");
        getActivity();
    }

}
