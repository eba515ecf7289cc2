/*
 * Lets the user change how one chatroom is shown, its name and picture, in one of two modes chosen
 * in onCreate from the launching intent. In the default mode updateProfile writes a "name,image"
 * string to the local chat database, where "No" in either slot means keep the original value. In
 * group mode updateGroupName posts the new name and an encoded bitmap to the server. Both modes
 * read and update the shared ClientHolder.client record for the open chatroom. The picker callback
 * onSingleImageSelected has to run before the change button for a new image to be used: it fills
 * imagePaths and imageUri, and only the last entry is ever read. An emoji popup, created at the
 * end of onCreate, inserts emoji into the name field and deletes from it.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.chat.database.ChatDatabaseHelper;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.emoji.EmojiPopup;
import com.welrotix.socialapp.emoji.Emojicon;
import com.welrotix.socialapp.emoji.EmojiconEditText;
import com.welrotix.socialapp.emoji.EmojiconGridView;
import com.welrotix.socialapp.imagepickerhelper.BSImagePicker;
import com.welrotix.socialapp.signin_setup.ProfileSetup;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalizeChatroom extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener {
    @Override
    public void onMultiImageSelected(List<Uri> list) {

    }

    private AppCompatButton changeButton;
    /**
     * Paths of the picked images in pick order. The picker click clears this list before each
     * session, and both submit methods read only its last entry.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Uri of the most recent pick, used to resolve a real file path when the last path came from
     * the media store.
     */
    private Uri imageUri;
    /**
     * "No" means no new image. The picker click resets it to "No", updateGroupName replaces it
     * with the encoded bitmap, and updateProfile replaces it with a file path.
     */
    private String imageData = "No";
    /**
     * Name sent by the group request. It is replaced with "No" when it equals the current name, so
     * getParams sends "No" for an unchanged name.
     */
    private String fullName;
    private ProgressDialog progressDialog;
    /**
     * Mode flag. Only the exact value "groupCustomization" routes the change button to the server
     * update; any other value goes to the local update.
     */
    private String customization = "personCustomization";
    private CoordinatorLayout coordinatorLayout;
    private EmojiPopup emojiPopup;
    private ImageView emojiButton;
    private EmojiconEditText fullNameEdit;
    TextView personalTextView1, personalTextView2, personalTextView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_chatroom);
        // Touching outside the window does not finish the activity, so the screen closes only
        // through the cancel button or a successful submit.
        setFinishOnTouchOutside(false);
        Log.e("Personalize", "hint>>1 " + customization);
        personalTextView1 = (TextView) findViewById(R.id.personal_tv1);
        personalTextView2 = (TextView) findViewById(R.id.personal_tv2);
        personalTextView3 = (TextView) findViewById(R.id.personal_tv3);


        if (getIntent() != null) {
            String hint = getIntent().getStringExtra("groupCustomization");
            // Any non-null extra switches the labels to the group variant, but the submit path
            // changes only when the extra's value equals "groupCustomization".
            if (hint != null) {
                customization = getIntent().getStringExtra("groupCustomization");
                personalTextView3.setVisibility(View.VISIBLE);
                personalTextView2.setVisibility(View.GONE);
                personalTextView1.setVisibility(View.GONE);
            }
        }
        Log.e("Personalize", "hint>>2 " + customization);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate_layout1);
        findViewById(R.id.ic_cancelbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        emojiButton = (ImageView) findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap opens the popup and swaps the icon to a keyboard. A second tap
                // dismisses the popup, and the dismiss listener restores the emoji icon.
                if (!emojiPopup.isShowing()) {
                    if (emojiPopup.isKeyBoardOpen()) {
                        emojiPopup.showAtBottom();
                    } else {
                        // With the keyboard closed, the field is focused and the soft keyboard is
                        // requested for it, while the popup is asked for through
                        // showAtBottomPending instead of being shown at once.
                        fullNameEdit.setFocusableInTouchMode(true);
                        fullNameEdit.requestFocus();
                        emojiPopup.showAtBottomPending();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(fullNameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                    setImageRes(emojiButton, R.drawable.ic_action_keyboard);
                } else {
                    emojiPopup.dismiss();
                }
            }
        });

        fullNameEdit = (EmojiconEditText) findViewById(R.id.full_name_edit);
        fullNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping back into the field while the popup is up closes the popup, so typing
                // goes through the regular keyboard, and resets the icon.
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                    setImageRes(emojiButton, R.drawable.input_emoji);
                }
            }
        });

        changeImageView = (ImageView) findViewById(R.id.ic_changeImage);
        // The stored personalization decides what is prefilled. "No" means the chatroom's own name
        // and its server image are used.
        if (ClientHolder.client.getPersonalized().equals("No")) {
            String st = "https://chat.example/fcm/fcm_chat/v1/" + ClientHolder.client.getImage();
            ImageUtils.loadImage(this, st, changeImageView);
            fullNameEdit.setText(ClientHolder.client.getName());
        } else {
            // The personalize data is "name,image". For example, "Team,No" prefills "Team" and
            // loads the server image, while "No,/sdcard/x.jpg" prefills the original name and
            // loads that local file.
            String result[] = ClientHolder.client.getPersonalizeData().split(",");
            if (result[0].equalsIgnoreCase("No")) {
                fullNameEdit.setText(ClientHolder.client.getName());
            } else {
                fullNameEdit.setText(result[0]);
            }
            if (result[1].equalsIgnoreCase("No")) {
                String st = "https://chat.example/fcm/fcm_chat/v1/" + ClientHolder.client.getImage();
                ImageUtils.loadImage(this, st, changeImageView);
            } else {
                // A custom image is the local path stored by updateProfile, so Glide loads it
                // directly instead of appending it to the server address.
                Glide.with(this)
                        .load(result[1])
                        .apply(RequestOptions.circleCropTransform())
                        .into(changeImageView);
            }
        }
        changeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the pick state before each picker session, so an earlier choice is not
                // submitted again if this session picks nothing.
                imagePaths = new ArrayList<>();
                imageData = "No";
                String uri="com.lsbsp.aicic.fileprovider";
                new BSImagePicker.Builder(uri)
                        .build()
                        .show(getSupportFragmentManager(), "picker");
            }
        });

        changeButton = (AppCompatButton) findViewById(R.id._changebutton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled to block a second submit while one is in progress. Every path that
                // leaves the screen open enables it again.
                changeButton.setEnabled(false);

                if (customization.equals("groupCustomization")) {
                    updateGroupName(v);
                } else {
                    updateProfile(v);
                }
            }
        });
        // Runs last, after coordinatorLayout and fullNameEdit are assigned. The listeners above
        // touch emojiPopup only when tapped, and by then it exists.
        setupEmojiPopup();
    }

    private ImageView changeImageView;

    private void setImageRes(ImageView view, final int resId) {
        view.setImageResource(resId);
    }

    private void setupEmojiPopup() {
        // Anchors the popup to the coordinator layout and sizes it to the soft keyboard's height.
        emojiPopup = new EmojiPopup(coordinatorLayout, this);
        emojiPopup.setSizeForSoftKeyboard();
        emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setImageRes(emojiButton, R.drawable.input_emoji);
            }
        });
        emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int height) {
            }

            @Override
            public void onKeyboardClose() {
                // When the keyboard hides, the popup is closed with it rather than left open on
                // its own.
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });

        emojiPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (fullNameEdit == null || emojicon == null) {
                    return;
                }
                int start = fullNameEdit.getSelectionStart();
                int end = fullNameEdit.getSelectionEnd();
                // A negative selection start means the field has no cursor, so the emoji is
                // appended at the end.
                if (start < 0) {
                    fullNameEdit.append(emojicon.getEmoji());
                } else {
                    // Otherwise the selected range is replaced. min and max put the ends in order
                    // because a backward selection has its start after its end; for example, start
                    // 5 and end 2 replace characters 2 to 5.
                    fullNameEdit.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
        emojiPopup.setOnEmojiconBackspaceClickedListener(new EmojiPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Builds a key-down event (action 0) for the delete key, so the field deletes one
                // character exactly as a keyboard backspace would.
                KeyEvent event = new KeyEvent(0, 0, 0,
                        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                fullNameEdit.dispatchKeyEvent(event);
            }
        });
    }


    @Override
    public void onSingleImageSelected(Uri uri) {

        // For a media-store content uri, getPath() keeps its "external" segment. The submit
        // methods test for that segment to decide whether imageUri must be resolved through the
        // media store.
        imagePaths.add(uri.getPath());
        imageUri = uri;
        Glide.with(PersonalizeChatroom.this)
                .load(uri)
                .apply(RequestOptions.circleCropTransform())
                .into(changeImageView);

    }

    /**
     * Checks the name, encodes the last picked image if there is one, then posts the group edit.
     * The button stays disabled until the response or error arrives or the screen finishes.
     */
    private void updateGroupName(final View v) {

        fullName = fullNameEdit.getText().toString();

        if (fullName.isEmpty()) {
            Snackbar.make(v, "Enter Full Name !", Snackbar.LENGTH_LONG).show();
            changeButton.setEnabled(true);
            return;
        }
        Bitmap bitmap;
        int total = imagePaths.size();
        int last = total - 1;
        // Only the last entry is encoded. With two picks, total is 2 and last is 1, so index 0 is
        // skipped.
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                if (i == last) {
                    // A path such as "/external/images/media/42" is not a file path. The real file
                    // path therefore comes from getRealPathFromUri on imageUri, the latest pick.
                    if (imagePaths.get(i).contains("external")) {
                        String imgPath = getRealPathFromUri(imageUri);
                        File file = new File(imgPath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    } else {
                        bitmap = BitmapFactory.decodeFile(imagePaths.get(i));
                    }
                    imageData = ProfileSetup.encodeBitmap(bitmap);
                }
            }
        }

        // An unchanged name is sent as "No", the same marker used for no new image.
        if (ClientHolder.client.getName().equals(fullName)) {
            fullName = "No";
        }
        progressDialog = new ProgressDialog(PersonalizeChatroom.this);
        progressDialog.setMessage("Updating...");
        // The non-cancelable dialog blocks the screen until onResponse or onErrorResponse
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();


        StringRequest updateImage = new StringRequest(Request.Method.POST,
                "https://chat.example/fcm/fcm_chat/v1/edit_group",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            // The reply is JSON with an "error" flag and, on success, a "message"
                            // object. Its "created_at" value is copied into the client record.
                            if (!error) {
                                JSONObject node = jObj.getJSONObject("message");


                                ClientHolder.client.setCreatedAt(node.getString("created_at"));
                                // Reads the field again rather than fullName, because fullName may
                                // have been replaced with "No".
                                ClientHolder.client.setName(fullNameEdit.getText().toString());

                                Toast.makeText(getApplicationContext(), "Update successfully", Toast.LENGTH_SHORT).show();
                                finish();
                                changeButton.setEnabled(true);

                            } else {
                                Toast.makeText(getApplicationContext(), "Update failed", Toast.LENGTH_SHORT).show();
                                changeButton.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            Log.e("json parsing error: ", e.getMessage());
                            Toast.makeText(getApplicationContext(),
                                    "Json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            changeButton.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no response came back, for example on a
                        // timeout, so it is only logged.
                        NetworkResponse errorRes = error.networkResponse;

                        Log.e("Profile error: ", error.getMessage() + ", code: " + errorRes);
                        progressDialog.dismiss();
                        changeButton.setEnabled(true);
                        View view = findViewById(android.R.id.content);
                        Snackbar.make(view, "Network is slow !", Snackbar.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("g_id", ClientHolder.client.getUid());
                params.put("g_name", fullName);
                params.put("chatroomid", ClientHolder.client.getChatroomId());
                params.put("userId", AppController.getInstance().getPrefManager().getUser().getId());
                params.put("Originalimage", ClientHolder.client.getImage());
                params.put("image", imageData);

                return params;
            }
        };


        AppController.getInstance().addToRequestQueue(updateImage);
    }

    /**
     * Saves on the calling thread with no network call. It marks the chatroom as personalized with
     * "name,imagepath" and closes the screen on success.
     */
    private void updateProfile(View v) {
        String path = null;
        ChatDatabaseHelper helper = new ChatDatabaseHelper(PersonalizeChatroom.this);

        String name = fullNameEdit.getText().toString();

        if (name.isEmpty()) {
            Snackbar.make(v, "Enter Full Name !", Snackbar.LENGTH_LONG).show();
            changeButton.setEnabled(true);
            return;
        }
        int total = imagePaths.size();
        int last = total - 1;
        int update = 0;
        // With no new pick the image slot is "No". For example, name "Team" stores "Team,No",
        // which onCreate later reads as keep the server image.
        if (total == 0) {
            path = name + "," + "No";
            update = helper.updatePersonalizeData(ClientHolder.client.getChatroomId(), "Yes", path);
        }
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                if (i == last) {
                    // Stores the image's file path rather than encoded data, so the local record
                    // points at the file on the device.
                    if (imagePaths.get(i).contains("external")) {
                        imageData = getRealPathFromUri(imageUri);
                    } else {
                        imageData = imagePaths.get(i);
                    }
                    Log.e("imagepath>>", imageData);
                    path = name + "," + imageData;
                    update = helper.updatePersonalizeData(ClientHolder.client.getChatroomId(), "Yes", path);
                }
            }
        }
        // Only a return value of exactly 1 from updatePersonalizeData counts as success. The
        // client record is then updated, so the open chatroom shows the new values without a
        // reload.
        if (update == 1) {
            ClientHolder.client.setName(name);
            ClientHolder.client.setPersonalized("Yes");
            ClientHolder.client.setPersonalizeData(path);
            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
            finish();
        } else {
            Snackbar.make(v, "Update failed !", Snackbar.LENGTH_SHORT).show();
            changeButton.setEnabled(true);
        }
    }


    /**
     * Queries the media store's DATA column for the uri and returns the file path from the first
     * row. loadInBackground runs the query on the calling thread, here the UI thread.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String realPath = cursor.getString(column_index);
        cursor.close();
        return realPath;
    }

}
