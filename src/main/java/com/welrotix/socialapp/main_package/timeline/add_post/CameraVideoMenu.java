/*
 * Records a video with the system camera, compresses it with FFmpeg, then publishes it as a post
 * through two server calls. The first call is a form POST that creates the post and returns a
 * message id; the second is a multipart upload of the compressed file tagged with that id.
 * startVideoCapture records into a timestamped file exposed through a FileProvider, and
 * onActivityResult transcodes it into a second timestamped file held in videoFile, which
 * submitPost and UploadVideoTask read later. If the host intent carries a "MESSAGE" extra, the
 * compressed path is returned as the activity result instead of being posted. OK and Skip are
 * disabled while a post is in flight and re-enabled on the failure paths.
 */
package com.welrotix.socialapp.main_package.timeline.add_post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ProgressRequestBody;
import com.welrotix.socialapp.utils.ResponseBodyReader;
import com.google.android.material.snackbar.Snackbar;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraVideoMenu extends Fragment implements View.OnClickListener {


    private ProgressDialog progressDialog;
    private View rootView;
    private Button captureButton;
    private LinearLayout upActionLayout;
    private Spinner prioritySpinner;
    private Context context;
    private Button okButton;
    private Button skipButton;
    private EditText captionEdit;
    /**
     * Filled by submitPost from GpsTracker. When no location can be read they keep their earlier
     * values, which are 0.0 before any fix.
     */
    private double longitude, latitude;
    /**
     * Taken from the "isPublicComplaint" argument (0 when there are no arguments) and sent
     * unchanged as the "publiccomplaint" form field.
     */
    private int publicComplaint;

    /**
     * Set only in the FFmpeg success callback, so it stays null until a compression has finished.
     * UploadVideoTask sends this file, not captureFile.
     */
    private File videoFile;
    private Toolbar toolbar;


    public CameraVideoMenu() {
        // Required empty public constructor
    }


    /**
     * captureUri is the content URI handed to the camera app. captureFile is the raw recording on
     * disk and becomes the FFmpeg input.
     */
    Uri captureUri;
    File captureFile;


    /**
     * Only the selected index (0, 1 or 2) reaches the server, as "post_cat", so the order of these
     * entries matters.
     */
    private final String[] visibilityOptions = {
            "Public",
            "My friends",
            "Only me"
    };


    @Override
    public void onDetach() {
        // The toolbar belongs to the host activity, so its icon is cleared here when isAdded() holds.
        // The dialog is dismissed so it does not outlive the fragment's window.
        super.onDetach();
        if (isAdded())
            toolbar.setNavigationIcon(null);

        if (progressDialog != null) {
            progressDialog.dismiss();

        }

    }

    /**
     * Returns null when the media directory cannot be created or the type is neither 1 nor 3.
     * startVideoCapture checks for that null before launching the camera. The authority string
     * must match a FileProvider declared for the app, or getUriForFile throws.
     */
    public Uri createCaptureUri(int type) {
        captureFile = createMediaFile(type);
        if (captureFile == null) return null;
        return FileProvider.getUriForFile(getActivity(), "com.welrotix.socialapp.fileprovider", captureFile);
    }

    /**
     * Names the FFmpeg output file. It uses the same directory and "VID_" + yyyyMMdd_HHmmss +
     * ".mp4" pattern as type 3 in createMediaFile. The name is built after recording ends, so it
     * carries a later timestamp than the capture file.
     */
    private File createVideoFile() {

        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android New Files");

        if (!root.exists()) {
            if (!root.mkdirs()) {
                Log.e(AppController.TAG, "Oops! Failed create " + "Android New Files" + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(root.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    }

    // type 1 creates an image file, type 3 a video file
    private static File createMediaFile(int type) {
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android New Files");

        if (!root.exists()) {
            if (!root.mkdirs()) {
                Log.d(AppController.TAG, "Oops! Failed create " + "Android New Files" + " directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File media;
        // Any type other than 1 or 3 gives null, which createCaptureUri passes on as a null URI.
        if (type == 1) {
            media = new File(root.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 3) {
            media = new File(root.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return media;
    }


    @Override
    public void onClick(View v) {
        // Only the capture button is routed here. OK, Skip and the toolbar use their own
        // method-reference listeners.
        switch (v.getId()) {
            case R.id.captureImage:
                startVideoCapture();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // Without arguments the post is sent with publiccomplaint 0.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            publicComplaint = bundle.getInt("isPublicComplaint");
        } else {
            publicComplaint = 0;
        }

        rootView = inflater.inflate(R.layout.fragment_camera_video_menu, container, false);

        context = container.getContext();

// Toolbar settings  ----------------------------------------------------
        Objects.requireNonNull(((AddNew_updates) Objects.requireNonNull(getActivity())).getSupportActionBar())
                .setTitle("Camera");
        // The host must be AddNew_updates, as the cast above requires, and it owns this toolbar.
        // The back icon set here is cleared again in goBack and onDetach.
        toolbar = getActivity().findViewById(R.id.a_new_post_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::goBack);

        // The dialog is created once per view and cannot be cancelled by the user. Only
        // hideProgress or onDetach closes it, so each request path must reach hideProgress.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        upActionLayout = rootView.findViewById(R.id.up_action);
        captureButton = rootView.findViewById(R.id.captureImage);
        captureButton.setOnClickListener(this);

        // OK requires a non-empty caption, while Skip posts with an empty caption. Both end in
        // submitPost.
        okButton = rootView.findViewById(R.id.btn_OK);
        okButton.setOnClickListener(this::postWithCaption);
        skipButton = rootView.findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this::postWithoutCaption);

        prioritySpinner = rootView.findViewById(R.id.postPriority_cam);

        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), R.layout.spin_postshare_type, visibilityOptions);

        spinAdapter.setDropDownViewResource(R.layout.spin_postshare_type);

        prioritySpinner.setAdapter(spinAdapter);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed by startVideoCapture. A cancelled or failed capture
        // matches nothing here and leaves the screen unchanged.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            if (captureFile != null) {
                File file = createVideoFile();
                // If the camera app returns a URI, it replaces the one this fragment created.
                // FFmpeg still reads from captureFile.
                if (data != null) captureUri = data.getData();
                File oldFile = captureFile;


                FFmpeg ffmpeg = FFmpeg.getInstance(context);

                // -y overwrites the output. The video is scaled to 720x480 at 25 fps and encoded
                // as mpeg4 at 300k. Audio is set to 48000 bit/s, 2 channels and a 22050 Hz sample
                // rate.
                String cmd[] = {"-y", "-i", oldFile.getAbsolutePath(), "-s", "720x480", "-r", "25", "-vcodec", "mpeg4", "-b:v", "300k", "-b:a", "48000", "-ac", "2", "-ar", "22050", file.getAbsolutePath()};

                // compresses the recorded video into the new file
                ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {


                    @Override
                    public void onSuccess(String s) {
                        // videoFile is stored before the activity check, so the compressed file is
                        // recorded even when the fragment has already left its activity.
                        Log.e("FFmpeg onSuccess? ", s);
                        videoFile = file;
                        if (getActivity() == null) return;
                        // Chat path: chat_room_id is copied from the incoming intent and
                        // video_path is added, then the activity finishes with RESULT_OK. No post
                        // is created on this path.
                        if (Objects.requireNonNull(getActivity()).getIntent().hasExtra("MESSAGE")) {
                            Intent intent = new Intent();
                            intent.putExtra("chat_room_id", getActivity().getIntent().getStringExtra("chat_room_id"));
                            intent.putExtra("video_path", videoFile.getAbsolutePath());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            upActionLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("FFmpeg", "onFinish");
                    }

                    @Override
                    public void onProgress(String s) {
                        Log.e("FFmpeg onProgress? ", s);
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.e("FFmpeg onFailure? ", s);
                        // After a failed compression the capture button is shown again so the user
                        // can record anew. The action layout stays hidden and videoFile keeps its
                        // previous value.
                        captureButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        Log.e("FFmpeg", "onStart");
                    }


                });


            }


            // Both controls are hidden first. The action layout comes back, once the compressed
            // file is written, only when this is not a chat attachment.
            captureButton.setVisibility(View.GONE);
            upActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The target file is created before the camera is launched, so a storage failure is reported
     * with a toast instead of an empty capture.
     */
    private void startVideoCapture() {

        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        captureUri = createCaptureUri(3);
        if (captureUri == null) {
            Toast.makeText(context, "Unable to create video file", Toast.LENGTH_SHORT).show();
            return;
        }

        // The grant flags let the camera app write to, and read, this app's content URI. Without
        // them the recording cannot be saved to EXTRA_OUTPUT.
        video.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        video.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A quality extra of 1 asks the camera for high-quality video; 0 would request low
        // quality.
        video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        video.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        startActivityForResult(video, 101);
    }

    /**
     * The connectivity check runs first, so no button is disabled while offline. Only okButton is
     * disabled here, and every failure path re-enables both buttons.
     */
    private void postWithCaption(View view) {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, " Please connect to internet", Snackbar
                    .LENGTH_SHORT).show();
        } else {
            captionEdit = rootView.findViewById(R.id.cap_camera);

            String caption = captionEdit.getText().toString();
            if (caption.isEmpty()) {
                captionEdit.setError("Write something");
            } else {
                okButton.setEnabled(false);
                submitPost(caption, AppController.getInstance().getPrefManager().getUser().getId());
            }

        }
    }

    private void postWithoutCaption(View view) {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, " Please connect to internet", Snackbar
                    .LENGTH_SHORT).show();
        } else {
            skipButton.setEnabled(false);
            submitPost("", AppController.getInstance().getPrefManager().getUser().getId());
        }
    }


    private void goBack(View view) {
        toolbar.setNavigationIcon(null);
        getActivity().onBackPressed();
    }


    /**
     * The progress dialog is shown before the location lookup. If no location is available, the
     * settings alert is shown but the post is still sent with the current latitude and longitude.
     */
    private void submitPost(final String caption, final String userId) {
        String postIs = "video";

        showProgress();
        GpsTracker gpsTracker = new GpsTracker(getActivity());

        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            String latlon = caption + latitude + " - " + longitude;


            Toast.makeText(context, "Your Location is - \nLat: " + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();
        } else {
            gpsTracker.showSettingsAlert();
        }

        StringRequest fileviaStringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/fcm/fcm_chat/v1/add_post", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                onPostResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPostError(error);
            }

        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The form call only creates the post. The video itself goes to the media endpoint
                // afterwards, keyed by the returned msgid.
                params.put("userFiles", "");
                params.put("caption", caption);
                params.put("userId", userId);
                params.put("post_type", postIs);
                params.put("post_cat", "" + prioritySpinner.getSelectedItemPosition());
                params.put("publiccomplaint", String.valueOf(publicComplaint));
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("emergency", String.valueOf(0));
                params.put("emergencyusers", "");

                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(fileviaStringRequest);
    }

    /**
     * A response without a boolean "error", a "message" or a "msgid" throws JSONException and
     * takes the same recovery path as an error reply. The dialog is hidden before the upload
     * starts, so no progress is shown while the file is sent.
     */
    private void onPostResponse(String response) {
        Log.d("", response.toString());

        try {
            JSONObject jsonObject = new JSONObject(response);

            Log.e("Posting error", jsonObject.toString());

            hideProgress();
            // Check for error node in json
            boolean error = jsonObject.getBoolean("error");

            if (!error) {
                String message = jsonObject.getString("message");
                String msgId = jsonObject.getString("msgid");


                // The task keeps a reference to this fragment and calls back into it from
                // onPostExecute.
                new UploadVideoTask(this, msgId, "video", context, videoFile).execute();
            } else {
                Toast.makeText(context, "Some network issue... ", Toast.LENGTH_LONG).show();
                okButton.setEnabled(true);
                skipButton.setEnabled(true);
            }

        } catch (JSONException e) {
            Log.e("", "json parsing error: " + e.getMessage());
            hideProgress();
            okButton.setEnabled(true);
            skipButton.setEnabled(true);

            Toast.makeText(context, "Some network issue... ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Transport failures only log and restore the buttons. Unlike a JSON error reply, they show no
     * toast.
     */
    private void onPostError(VolleyError error) {
        Log.e("", "Error: " + error.getMessage());
        hideProgress();
        okButton.setEnabled(true);
        skipButton.setEnabled(true);
    }


    /**
     * hide rather than dismiss keeps this single dialog reusable. onDetach dismisses it.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * The dialog is hidden rather than dismissed so that the next showProgress call can show the
     * same instance again.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.hide();
    }

    /**
     * Returns silently when the fragment is no longer attached, which can happen if it is detached
     * while the upload runs.
     */
    private void openTimeline() {

        // The host activity is finished after the MyTimeline intent is handed to startActivity.
        Activity activity = getActivity();
        if (activity == null) return;
        Intent intent1 = new Intent(context, MyTimeline.class);
        startActivity(intent1);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "ondestroy");
    }


    /**
     * Uploads the video file of a created post to the server.
     * */
    protected static class UploadVideoTask extends AsyncTask<Void, Integer, String> {

        /**
         * msgId links this upload to the post created by add_post. postType is always "video" when
         * the task is started from onPostResponse.
         */
        String msgId,postType;
        CameraVideoMenu fragment;
        File videoFile;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute.
         */
        boolean uploadFailed;


        UploadVideoTask(CameraVideoMenu fragment, String s, String video, Context context, File videoFile) {
            this.msgId=s;
            this.postType=video;
            this.videoFile = videoFile;
            this.fragment=fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            return uploadVideo(videoFile,msgId,postType);
        }

        @SuppressWarnings("deprecation")

        private String uploadVideo(File videoFileName,String msgId,String post_type) {
            // A new client is made for each upload and its connection manager is shut down in
            // finally, on both success and failure.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://api.example/fcm/fcm_chat/v1/update_post_media");
            HttpResponse response;
            String responseString = null;
            try {
                MultipartEntity multipartEntity = new ProgressRequestBody(percentage_uploaded -> {
                });
                FileBody fileBody = new FileBody(videoFileName);
                // The multipart body carries three parts: the file as "userFiles", the post id as
                // "msgid", and the type as "post_type".
                multipartEntity.addPart("userFiles", fileBody);
                multipartEntity.addPart("msgid",new StringBody(String.valueOf(msgId)));
                multipartEntity.addPart("post_type",new StringBody(String.valueOf(post_type)));
                post.setEntity(multipartEntity);
                response = httpclient.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();


                responseString = ResponseBodyReader.getResponseBody(response);
                Log.e("response from server", responseString);

                // Any status outside 200 to 299 counts as a failure, and the body text is
                // replaced. For example, a 500 reply yields "Error occurred! Http Status Code:
                // 500".
                if (statusCode < 200 || statusCode >= 300) {
                    uploadFailed = true;
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }


            } catch (IOException e) {
                // A network or file read error also marks the upload failed and returns the
                // exception text.
                responseString = e.toString();
                uploadFailed = true;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Runs on the UI thread. The timeline opens only when uploadVideo reported success.
            if (uploadFailed) {
                // The toast and button reset run only while the fragment is attached. On success
                // openTimeline does its own activity check.
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.getActivity(), "Video upload failed", Toast.LENGTH_LONG).show();
                    fragment.okButton.setEnabled(true);
                    fragment.skipButton.setEnabled(true);
                }
                return;
            }
            fragment.openTimeline();
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
        }


    }


}
