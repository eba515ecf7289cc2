/*
 * Collects a name and a picture for a new group chat whose members were already chosen into
 * SelectedContacts.selected, then sends the group to the server and stores the result locally.
 * onCreateView inflates the layout and builds the progress dialog, then initViews wires the name
 * field, picture picker, member grid and next button, setupEmojiPopup attaches the emoji panel,
 * and checkStoragePermission asks for storage access. A picked image comes back through
 * onActivityResult, which fills groupPicPath and groupPicBitmap. The next button calls createGroup
 * only once a name, a network connection and a picture are all present. On success the group is
 * inserted into the local database, prepended to ChatListCache.chatList and subscribed to its
 * messaging topic, and then the activity finishes.
 */
package com.welrotix.socialapp.main_package.timeline.chat.group;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.chat.database.ChatDatabaseHelper;

import app.chat.data.model.ChatRoom;
import app.chat.data.model.SelectedContacts;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.emoji.Emojicon;
import com.welrotix.socialapp.emoji.EmojiconEditText;
import com.welrotix.socialapp.emoji.EmojiconGridView;
import com.welrotix.socialapp.emoji.EmojiPopup;
import com.welrotix.socialapp.main_package.timeline.adapter.ContactListAdapter;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.AppController;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupFragment extends Fragment {

    /**
     * Taken from the container in onCreateView and used for the dialogs, the database helper,
     * toasts and starting the messaging service, so none of these work before the view is created.
     */
    Context context;
    private ImageView groupPicView,emojiButton;
    private EmojiconEditText groupNameEdit;
    ProgressDialog progressDialog;
    /**
     * Snapshot of how many contacts were selected when initViews ran; the participant label is
     * built from this value.
     */
    int participantCount = 0;
    FloatingActionButton nextButton;
    /**
     * Holds a single permission, so every check and request below reads index 0.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * "NONE" marks that no picture has been picked yet; the next button compares against this
     * exact string to decide whether it may create the group.
     */
    private String groupPicPath ="NONE";
    /**
     * Read from the "totalContact" argument; if no arguments were passed it stays null, and string
     * concatenation then prints "null" in the participant label.
     */
    private String totalContacts;
    private SharedPreferences permissionPrefs;
    /**
     * Set to true just before the user is sent to the app's settings page from the permission
     * dialog.
     */
    private boolean openedSettings;
    private EmojiPopup emojiPopup;
    /**
     * Decoded from groupPicPath after a pick and Base64-encoded into the request body when the
     * create request is sent.
     */
    private Bitmap groupPicBitmap;

    public CreateGroupFragment() {
        // Required empty public constructor
    }
    private void setViewImage(ImageView v, int imageID) {
        v.setImageResource(imageID);
    }

    /**
     * Does nothing once the permission is granted; otherwise it shows a rationale dialog, sends
     * the user to settings, or requests the permission directly, depending on the system rationale
     * flag and a stored preference.
     */
    private void checkStoragePermission(){
        if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("Need Permissions");
                alertDialog.setMessage("This app needs Camera permissions.");
                alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Request code 100 is passed to the activity's request, so the grant
                        // result is delivered to the hosting activity rather than to this
                        // fragment.
                        ActivityCompat.requestPermissions(getActivity(), permissions, 100);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            } else {
                // The boolean stored under the permission name chooses the settings route; when
                // the key is absent the default false leads to a plain permission request.
                if (permissionPrefs.getBoolean(permissions[0], false)) {
                    // Explain the need, then open the app's settings page
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("Need Permissions");
                    alertDialog.setMessage("This app needs Gallery permissions.");
                    alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            openedSettings=true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Request code 101 brings control back to onActivityResult when the
                            // user returns from the settings screen.
                            startActivityForResult(intent, 101);
                            Toast.makeText(context, "Go to Permissions to Grant Gallery", Toast.LENGTH_LONG).show();

                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();

                } else {
                    //just request the permission
                    ActivityCompat.requestPermissions(getActivity(), permissions, 100);

                }
            }

        }
    }

    /**
     * Posts the group name, member list, creator id and photo, then on success mirrors the
     * server's group record into the local database and the cached chat list. The progress dialog
     * is shown first, and every listener path hides it again.
     */
    private void createGroup(final String groupName, final String gDetail,final View v){
        Log.e(">>>","createNewGroupToserver>>");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST,"https://app.example/fcm/fcm_chat/v1/add_group",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("group create response>>", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A false "error" flag means the server created the group and the
                            // "group" object and "chatroom_id" are present; a true flag falls
                            // through to the retry snackbar.
                            if (!obj.getBoolean("error")) {
                                hideProgress();
                                String message = obj.getString("message");
                                JSONObject groupObj=obj.getJSONObject("group");

                                String grpName = groupObj.getString("group_name");
                                // Turns encoded spaces back into spaces, for example "My%20Team"
                                // becomes "My Team", so that the stored and displayed name reads
                                // normally.
                                if(grpName.contains("%20"))
                                    grpName = grpName.replaceAll("%20"," ");
                                ChatDatabaseHelper db = new ChatDatabaseHelper(context);
                                 // The returned row id becomes the ChatRoom id below, so the
                                 // cached entry points at the row that was just inserted.
                                 long groupId = db.insertGroupContact(grpName,"registered","yes",
                                        groupObj.getString("group_photo"),groupObj.getString("gid"),
                                        "","","",groupObj.getString("created_date"), obj.getString("chatroom_id"),"group",
                                        AppController.getInstance().getPrefManager().getUser().getUserId(),groupObj.getString("created_date"),"No");

                                // Built field by field to match the values just written to the
                                // database, so that the chat list shows the group without
                                // reloading from storage.
                                ChatRoom groupChat = new ChatRoom();
                                groupChat.setId(String.valueOf(groupId));
                                groupChat.setName(grpName);
                                groupChat.setPhoto(groupObj.getString("group_photo"));
                                groupChat.setType("group");
                                groupChat.setChatroomId(obj.getString("chatroom_id"));
                                groupChat.setGid(groupObj.getString("gid"));
                                groupChat.setCreatedDate(groupObj.getString("created_date"));
                                groupChat.setDescription("Social group");
                                groupChat.setStatus("");
                                groupChat.setMuted("No");
                                groupChat.setPinned("No");
                                groupChat.setGroupRole("None");
                                groupChat.setCreatedBy(AppController.getInstance().getPrefManager().getUser().getUserId());
                                groupChat.setUpdatedDate(groupObj.getString("created_date"));
                                groupChat.setUnreadCount(0);
                                // what the chat list and the chat screen read, as the stored row holds it
                                groupChat.setRegistrationStatus("registered");
                                groupChat.setPassword("No");
                                groupChat.setPersonalize("No");
                                groupChat.setPersonalizeData("No,No");
                                groupChat.setBlockStatus("No");
                                //insert to chatList
                                ChatListCache.chatList.add(0, groupChat);

                                // subscribe to the group's FCM topic
                                Intent fcmI=new Intent(context,FcmIntentService.class);
                                fcmI.putExtra("key","subscribe");
                                // The topic name is a fixed prefix followed by the chatroom id, so
                                // each group receives messages on its own topic.
                                fcmI.putExtra("topic","aicictopic_"+obj.getString("chatroom_id"));
                                context.startService(fcmI);

                                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                                // Finishing the hosting activity ends the whole group-creation
                                // flow, not just this fragment.
                                getActivity().finish();
                            }else{
                                hideProgress();
                                Snackbar snackbar = Snackbar.make(v, "Slow internet please try again !", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        }catch (JSONException e) {
                            hideProgress();
                            Log.e("Error: ", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // Re-enabling the button lets the user retry after a timeout or other network
                // failure.
                nextButton.setEnabled(true);
                Log.e("", "Error: " + error.getMessage());
                Snackbar snackbar = Snackbar.make(v, "Slow internet please try again !", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        })
        {
            /**
             * Form parameters of the create-group request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the bitmap is encoded at
                // send time from whatever groupPicBitmap holds then.
                Map<String, String> params = new HashMap<>();
                String photo = ChatHelper.encodeBitmapToBase64(groupPicBitmap);

                // Format is "phone,1/" for each selected contact, followed by "phone,2" for the
                // current user, as built in the next-button handler.
                params.put("g_detail", gDetail);
                params.put("g_name", groupName);
                params.put("created_by", AppController.getInstance().getPrefManager().getUser().getUserId());
                params.put("g_photo",photo);
                return params;
            }
        };
        // 60-second timeout with no retry, so Volley makes a single attempt before the error
        // listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }
    /**
     * The isShowing check keeps hide calls cheap and repeatable across the several response paths.
     */
    private void hideProgress(){
        if(progressDialog.isShowing())
            progressDialog.hide();
    }
    /**
     * Anchors the emoji panel to the layout's root view and routes picked emoji and backspaces
     * into the group name field.
     */
    private void setupEmojiPopup(View v) {
        View rootView = v.findViewById(R.id.root_view);
        emojiPopup = new EmojiPopup(rootView, context);
        emojiPopup.setSizeForSoftKeyboard();
        emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, including one from the keyboard closing, resets the toggle icon
                // to the emoji symbol.
                setViewImage(emojiButton, R.drawable.input_emoji);
            }
        });

        emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int height) {

            }

            @Override
            public void onKeyboardClose() {
                // When the soft keyboard goes away the panel is closed as well, so it does not
                // remain on screen by itself.
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });
        emojiPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (groupNameEdit == null || emojicon == null) {
                    return;
                }

                // A selection can run backwards, for example start 5 and end 2, so min and max
                // order it and characters 2 to 5 are replaced by the emoji. A negative start means
                // there is no cursor, and the emoji is appended instead.
                int start = groupNameEdit.getSelectionStart();
                int end = groupNameEdit.getSelectionEnd();
                if (start < 0) {
                    groupNameEdit.append(emojicon.getEmoji());
                } else {
                    groupNameEdit.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
        emojiPopup.setOnEmojiconBackspaceClickedListener(new EmojiPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key event makes the field delete exactly as a soft-keyboard
                // backspace would, removing the character before the cursor or the current
                // selection.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                groupNameEdit.dispatchKeyEvent(event);
            }
        });

    }
    /**
     * Reads the selected contacts and wires every click handler; these handlers use emojiPopup and
     * progressDialog only when clicked, by which time onCreateView has created both.
     */
    private void initViews(final View root){
        participantCount = SelectedContacts.selected.size();
        groupNameEdit = root.findViewById(R.id.group_status);

        //listener
        groupNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name field while the emoji panel is open switches back to the
                // keyboard and restores the emoji icon.
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                    setViewImage(emojiButton, R.drawable.input_emoji);
                }
            }
        });
        emojiButton =  root.findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!emojiPopup.isShowing()) {
                    // With the keyboard already up the panel is shown at once; otherwise the field
                    // takes focus, showAtBottomPending is called and the keyboard is requested.
                    // Either way the icon changes to a keyboard symbol.
                    if (emojiPopup.isKeyBoardOpen()) {
                        emojiPopup.showAtBottom();
                    } else {
                        groupNameEdit.setFocusableInTouchMode(true);
                        groupNameEdit.requestFocus();
                        emojiPopup.showAtBottomPending();
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(groupNameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                    setViewImage(emojiButton, R.drawable.ic_action_keyboard);
                } else {
                    emojiPopup.dismiss();
                }
            }
        });

        groupPicView = root.findViewById(R.id.group_pic);
        groupPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system image picker; request code 22 is the one onActivityResult
                // checks before reading the chosen file.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 22);
            }
        });

        TextView participantText = root.findViewById(R.id.participants_count);
        // With three selected contacts and a "totalContact" argument of "10", this shows
        // "Participants: 3 outOf 10".
        participantText.setText("Participants: "+participantCount+" outOf "+totalContacts);

        GridView membersGV = root.findViewById(R.id.gv_selectedContact);
        ContactListAdapter contactHAdapter = new ContactListAdapter(context, SelectedContacts.selected);
        membersGV.setAdapter(contactHAdapter);

        nextButton = root.findViewById(R.id.fab_nextsetup);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the input is checked, and each branch below turns
                // it back on.
                nextButton.setEnabled(false);
                String gName = groupNameEdit.getText().toString();
                Snackbar snackbar;
                if (gName.isEmpty()) {
                    nextButton.setEnabled(true);
                    snackbar = Snackbar.make(v, "Set group name ", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                else if (!ConnectivityReceiver.isNetworkConnected()){
                    nextButton.setEnabled(true);
                    snackbar = Snackbar.make(v, "No internet!", Snackbar.LENGTH_LONG);
                    snackbar.show();}
                else if (!groupPicPath.equals("NONE")) {
                    //createGroup
                    nextButton.setEnabled(true);
                    StringBuilder gDetailsBuilder = new StringBuilder();
                    // With contacts 111 and 222 and a user number of 999, the result is
                    // "111,1/222,1/999,2"; the user's own entry is the only one ending in 2.
                    for (ChatRoom contact : SelectedContacts.selected) {
                        gDetailsBuilder.append(contact.getPhoneNumber() + ",1/");
                    }
                    gDetailsBuilder.append(AppController.getInstance().getPrefManager().getUser().getPhoneNumber()+",2");

                    String gDetail = gDetailsBuilder.toString().trim();
                    Log.e("g_detail>>", gDetail);
                    createGroup(gName,gDetail,root);
                }
                else {
                    Log.e("grouppicPath>>",groupPicPath);
                    nextButton.setEnabled(true);
                    snackbar = Snackbar.make(v, "Set image for group ", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });
    }
    private void showProgress(){
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==101)
            if(ContextCompat.checkSelfPermission(context,permissions[0])==PackageManager.PERMISSION_GRANTED) {

            }
        // Only a successful pick updates the picture; a cancelled picker leaves groupPicPath and
        // the preview unchanged.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 22) {
                Log.e("RESULT_OK","requestCode ==22");
                Uri selectedImage = data.getData();

                // The DATA column gives a file-system path, which both BitmapFactory.decodeFile
                // and Glide load directly.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                groupPicPath = cursor.getString(columnIndex);
                cursor.close();

                try {
                    // Any exception while decoding or loading is caught with no action, and
                    // groupPicPath keeps the new path in that case.
                    groupPicBitmap = BitmapFactory.decodeFile(groupPicPath);
                    // The circle-crop transform shows the chosen picture as a round avatar in the
                    // picker view.
                    Glide.with(getActivity()).load(groupPicPath).apply(RequestOptions.circleCropTransform()).into(groupPicView);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them totalContacts stays null.
        if (getArguments() != null) {
            totalContacts = getArguments().getString("totalContact");

        }
       }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_group_setup, container, false);
        // The context comes from the container, so this relies on the fragment being inflated into
        // a parent view.
        context= container.getContext();

        ((NewGroup_Activity) getActivity()).getSupportActionBar().setTitle("Create group");

        permissionPrefs = getActivity().getSharedPreferences("permissionStatus",
                Context.MODE_PRIVATE);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // A non-cancelable dialog blocks the back key, so the user cannot dismiss it while the
        // create request is in flight.
        progressDialog.setCancelable(false);

        // The views are set up before the emoji popup, and the permission check runs last, after
        // permissionPrefs has been assigned above.
        initViews(view);
        setupEmojiPopup(view);
        checkStoragePermission();
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

}
