/*
 * Collects a display name, an optional profile photo and an organization flag, and posts them,
 * with the phone number from the launching intent, to a server endpoint. The picker callback
 * records each picked image's path and URI and shows a preview. Tapping next checks the name and
 * connectivity, then calls uploadProfile, which encodes the last picked image as Base64 JPEG and
 * queues a Volley POST. On a reply without an error flag, the returned user goes into the app
 * preferences, the FCM service is started and the splash screen replaces this activity. Every
 * failure path enables the next button again so the user can retry.
 */
package com.welrotix.socialapp.signin_setup;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.imagepickerhelper.BSImagePicker;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.SplashActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import com.app.data.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSetup extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener

{
    /**
     * fullName is read from the text field on each next tap. phoneNumber comes from the "number"
     * extra and is sent unchanged as the mobile field.
     */
    private String fullName, phoneNumber;
    private ImageView profilePic;
    private ProgressBar progressBar;
    private CheckBox orgCheckBox;
    private AppCompatButton nextButton;
    private TextInputEditText fullNameEdit;
    private Context context;
    /**
     * Holds only the most recent picked URI; uploadProfile uses it to resolve media-store paths to
     * files.
     */
    private Uri imageUri;

    /**
     * Paths of the images picked since the picker was last opened, appended by
     * onSingleImageSelected; only the last entry is ever encoded.
     */
    private List<String> imagePaths;

    /**
     * Starts empty and changes only when an image is encoded, so getParams adds the image field
     * only once some pick has been encoded.
     */
    private String encodedImage="";

    /**
     * Compresses to JPEG at quality 70 out of 100 and returns the bytes as Base64 text;
     * Base64.DEFAULT wraps the output with line breaks. The bitmap must be non-null.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * The "register" value under the "key" extra is the only input given to the service; it is
     * started only after the user has been stored.
     */
    private void startFcmService(){

        Intent intentService = new Intent(this, FcmIntentService.class);
        intentService.putExtra("key", "register");
        startService(intentService);

    }
    /**
     * Callbacks touch views, and Volley delivers them on the main thread. The caller has already
     * disabled the button, blanked its text and shown the progress bar; each failure path below
     * undoes this, while success leaves the button disabled.
     */
    private void uploadProfile(final String fullName){

        int count = imagePaths.size();
        for (int i = 0; i<count; i++){

            // only the last picked image is uploaded
            if(i==(count-1)){

                Bitmap bitmap;

                // A picked path containing "external" is resolved to a file path through
                // getPathFromUri using imageUri, which matches the list's last entry since both
                // are set by the same pick; any other path is decoded directly as a file.
                if(imagePaths.get(i).contains("external")){
                    String path = getPathFromUri(imageUri);

                    File imgFile = new File(path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                }

                else {
                    bitmap = BitmapFactory.decodeFile(imagePaths.get(i));
                }
                encodedImage = encodeBitmap(bitmap);
            }
        }
        Log.e("images_path: ", encodedImage);

        StringRequest profileSetupRequest = new StringRequest(Request.Method.POST, "https://app-server.example/fcm/fcm_chat/v1/user/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button stays disabled here; only the error branches enable it again, so a
                // successful setup cannot be sent a second time before finish.
                nextButton.setEnabled(false);
                nextButton.setText("NEXT");
                progressBar.setVisibility(View.GONE);
                Log.e("JsonResponse", response);

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // optBoolean returns false when "error" is absent, so such a reply takes the
                    // success branch and then needs the user object.
                    boolean error = jsonObj.optBoolean("error");

                    if (!error) {

                        JSONObject user = jsonObj.getJSONObject("user");
                        // The stored name is the one typed on this tap, not one from the reply. If
                        // user_id, mobile or chat_topic is missing, getString throws
                        // JSONException, which the catch below handles.
                        UserInfo userInfoUpdate = new UserInfo(

                                user.getString("user_id"),
                                ProfileSetup.this.fullName,
                                user.getString("mobile"),
                                user.getString("chat_topic")
                        );

                        AppController.getInstance().getPrefManager().storeUser(userInfoUpdate);
                        AppController.getInstance().getPrefManager().setPullFlag("true");
                        AppController.getInstance().getPrefManager().setSyncState("Installation");
                        AppController.getInstance().getPrefManager().setPrimaryStatus("NotSet");
                        AppController.getInstance().getPrefManager().setSecondaryStatus("NotSet");
                        startFcmService(); /* activate fcm services */
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        startActivity(new Intent(context, SplashActivity.class));


                    } else {
                        String errorMessage = jsonObj.getString("message");
                        nextButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "" + errorMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("json parsing error: ", e.getMessage());
                    nextButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, for example on a timeout;
                // string concatenation then logs it as null.
                final NetworkResponse status = error.networkResponse;
                Log.e("Profile error: ", error.getMessage() + ", code: " + status);
                nextButton.setEnabled(true);
                nextButton.setText("NEXT");
                progressBar.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), "Network is slow !", Snackbar.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();

                param.put("mobile", phoneNumber);
                param.put("name", fullName);
                param.put("isOrg", String.valueOf(orgCheckBox.isChecked()));
                if (encodedImage.length() > 0) {
                    param.put("image", encodedImage);
                }
                return param;

            }
        };

        // 6000 ms first timeout, one retry, backoff multiplier 1. Volley adds timeout × multiplier
        // on each retry, so the retry waits 6000 + 6000 = 12000 ms before the error listener runs.
        profileSetupRequest.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 1, 1));
        AppController.getInstance().addToRequestQueue(profileSetupRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);

        context = this;

        // Set before any click, so a next tap without a pick sees an empty list and uploadProfile
        // encodes nothing.
        imagePaths = new ArrayList<>();
        profilePic = findViewById(R.id.profile_pic);
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh list each time the picker opens, so picks from earlier openings are
                // dropped.
                imagePaths = new ArrayList<String>();
               BSImagePicker singleSelectionPicker = new BSImagePicker.Builder("com.lsbsp.aicic.fileprovider")
                        .build();

                singleSelectionPicker.show(getSupportFragmentManager(), "picker");



            }
        });

        fullNameEdit = findViewById(R.id.full_name_edit);


        phoneNumber = getIntent().getStringExtra("number");
        progressBar = findViewById(R.id.pbLoading);
        nextButton = findViewById(R.id.profile_next_btn);
        orgCheckBox = findViewById(R.id.chkOrg);


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled at once against double taps; branches that send no request enable it again.
                nextButton.setEnabled(false);

                int size = imagePaths.size();

                // Only an empty string is rejected; a name made of spaces passes the check and is
                // sent as typed.
                fullName = fullNameEdit.getText().toString();
                if (fullName.isEmpty()) {
                    Snackbar.make(findViewById(android.R.id.content), "Enter Full Name !", Snackbar.LENGTH_LONG).show();
                    nextButton.setEnabled(true);
                } else {
                    if (ConnectivityReceiver.isNetworkConnected()) {
                        progressBar.setVisibility(View.VISIBLE);
                        nextButton.setText("");
                        uploadProfile(fullName);
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                        nextButton.setEnabled(true);
                    }

                }
            }
        });

    }


    @Override
    public void onMultiImageSelected(List<Uri> uriList) {

    }

    /**
     * Queries the media store's DATA column for the URI and returns the first row's value. Calling
     * loadInBackground directly runs the query on the calling thread, and the cursor is closed
     * before returning.
     */
    public String getPathFromUri(Uri uri){
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    @Override
    public void onSingleImageSelected(Uri uri) {

        // Stores uri.getPath() rather than the whole URI; this path is what uploadProfile tests
        // for "external".
        imagePaths.add(uri.getPath());
        imageUri = uri;

        // Glide loads the image asynchronously and shows it as a circle-cropped preview in place
        // of the profile picture.
        Glide.with(this)
                .load(uri)
                .apply(RequestOptions.circleCropTransform())
                .into(profilePic);
              }
}
