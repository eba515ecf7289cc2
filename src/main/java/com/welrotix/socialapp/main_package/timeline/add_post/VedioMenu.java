/*
 * Lists the device's videos in a three-column grid, lets the user tick some, and posts them as a
 * video post. Tapping Done gathers one to five ticked items into selectedVideos and joins their
 * paths. A chat caller gets the joined paths back. Otherwise a caption and audience panel opens,
 * and Next or Skip opens VideoPreviewActivity. A RESULT_OK from it makes submitPost create the
 * post with Volley. The returned msgid is then used by one UploadVideoTask per selected video, and
 * the task with the last index ends the flow. The selected list, the uploadFailed flag and one
 * progress dialog are shared across these steps.
 */
package com.welrotix.socialapp.main_package.timeline.add_post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.media.gallery.model.VideoItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.adapter.VideoAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ProgressRequestBody;
import com.welrotix.socialapp.utils.ResponseBodyReader;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class VedioMenu extends Fragment {
    private Toolbar toolbar;
    private Context context;
    private MenuItem galleryDoneItem;
    private Spinner postPriority;
    /**
     * The chosen index, not the label, is sent as post_cat, so this order fixes the codes:
     * "Public" 0, "My friends" 1, "Only me" 2.
     */
    private String[] shareOptions = {"Public", "My friends", "Only me"};
    private EditText captionInput;
    private RecyclerView recyclerView;
    /**
     * Holds every MediaStore row; the adapter flips each item's selected flag, and onDoneClicked
     * reads those flags.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * Rebuilt on each Done tap and then read by the preview intent, the upload loop and the
     * last-index check in onVideoUploaded.
     */
    private ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    private VideoAdapter adapter;
    private ProgressDialog progressDialog;
    private LinearLayout uploadActionLayout;
    private String groupId;
    /**
     * Read from the fragment arguments and sent as "publiccomplaint"; 0 when there are no
     * arguments.
     */
    private int publicComplaint;
    /**
     * Nothing in this class assigns these two again, so every post sends "0" for both coordinates.
     */
    private String longitude = "0";
    private String latitude = "0";
    /**
     * Matched in onActivityResult to tell the preview screen's result apart from any other.
     */
    private int videoPreviewRequestCode = 235;
    private String videoPaths;
    /**
     * Set by any upload task whose request returned null; read and reset by the task with the last
     * index.
     */
    private boolean uploadFailed;

    public VedioMenu() {
        // Required empty public constructor
    }

    private void sendSelectedVideos() {

        // Hides the grid and shows the caption panel before the paths are built.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            showUploadAction();
        });

        int selectedItem = selectedVideos.size();
        Log.e("listselected.size() ", "" + selectedVideos.size());
        groupId = "";
        videoPaths = "";
        // Joins paths with "@@@" between them and none after the last; for paths a, b, c the
        // result is "a@@@b@@@c".
        for (int i = 0; i < selectedItem; i++) {
            VideoItem videoItem = selectedVideos.get(i);

            if (i == selectedItem - 1) {
                videoPaths = videoPaths + videoItem.getPath();
            } else {
                videoPaths = videoPaths + videoItem.getPath() + "@@@";
            }
        }
        hideProgressDialog();
        uploadActionLayout.setVisibility(View.GONE);
        // When started from a chat with a "MESSAGE" extra, the joined paths and the chat_room_id
        // go back to the caller and the screen closes; no post is created here.
        if (getActivity().getIntent().hasExtra("MESSAGE")) {
            Intent intent = new Intent();
            intent.putExtra("chat_room_id", getActivity().getIntent().getStringExtra("chat_room_id"));
            intent.putExtra("video_path", videoPaths);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            // Re-shows the panel hidden just above, so the user can write a caption and press Next
            // or Skip.
            uploadActionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every task calls this whether or not its upload worked. execute() runs AsyncTasks one at a
     * time in order, so the task with the last index finishes last and closes the screen when
     * every upload worked.
     */
    private void onVideoUploaded(int postion) {
        // Only the last index acts; with three videos, the task for index 2 shows the result. On
        // failure the flag is cleared so a later attempt starts clean, and the screen stays open.
        if (postion == selectedVideos.size() - 1) {
            hideProgressDialog();
            if (uploadFailed) {
                uploadFailed = false;
                Toast.makeText(getActivity(), "Some videos could not be uploaded", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getActivity(), "Upload Complete", Toast.LENGTH_LONG).show();
            Objects.requireNonNull(getActivity()).finish();
            getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
            startActivity(new Intent(context, MyTimeline.class));
        }
    }

    private void hideProgressDialog() {
        // The dialog is hidden from several paths, some of which may run when it is already
        // closed, so it is dismissed only while showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setupViews(View view) {
        postPriority = (Spinner) view.findViewById(R.id.postPriority);
        // The same row layout serves both the closed spinner and its drop-down list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                R.layout.spin_postshare_type, shareOptions);

        dataAdapter.setDropDownViewResource(R.layout.spin_postshare_type);

        // attaching data adapter to spinner
        postPriority.setAdapter(dataAdapter);

        captionInput = (EditText) view.findViewById(R.id.captioned);
        Button nextButton = (Button) view.findViewById(R.id.btnnext);
        nextButton.setOnClickListener(this::onNextClicked);
        Button skipButton = (Button) view.findViewById(R.id.btnskip);
        skipButton.setOnClickListener(this::onSkipClicked);

        Button cancelButton = (Button) view.findViewById(R.id.btncancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void loadGalleryVideos() {
        Uri uri;
        Cursor cursor;

        int column_index_data, column_index_folder_name, columnIndexCategoryID, columnIndexThumbnail;


        String absolutePathOfVideo = null;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media._ID, MediaStore.Video.Thumbnails.DATA};

        // Newest videos come first because rows are sorted by DATE_TAKEN descending; a null cursor
        // stops here with a NullPointerException.
        cursor = Objects.requireNonNull(getActivity()).getContentResolver()
                .query(uri, projection, null, null,
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");

        // getColumnIndexOrThrow throws IllegalArgumentException if a requested column is absent
        // from the result.
        column_index_data = Objects.requireNonNull(cursor).getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        columnIndexCategoryID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        columnIndexThumbnail = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
        while (cursor.moveToNext()) {
            absolutePathOfVideo = cursor.getString(column_index_data);

            Log.e("Column", absolutePathOfVideo);
            Log.e("Folder", cursor.getString(column_index_folder_name));
            Log.e("column_id", cursor.getString(columnIndexCategoryID));
            Log.e("thum", cursor.getString(columnIndexThumbnail));

            // Each row becomes an unselected item holding only the file path and thumbnail; the id
            // and folder name are only logged.
            VideoItem videoItem = new VideoItem();
            videoItem.setSelected(false);

            videoItem.setPath(absolutePathOfVideo);
            videoItem.setThumbnail(cursor.getString(columnIndexThumbnail));
            videoItems.add(videoItem);

        }
        cursor.close();

        // The adapter is created after the list is filled, so it starts with all rows;
        // recyclerView must already be set.
        adapter = new VideoAdapter(getActivity(),videoItems,getActivity());
        recyclerView.setAdapter(adapter);

    }

    private void showUploadAction () {
        recyclerView.setVisibility(View.GONE);
        uploadActionLayout.setVisibility(View.VISIBLE);
    }

    private void onNextClicked(View view) {

        // The network check comes first; only then is an empty caption rejected with an inline
        // error.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, " Please connect to internet", Snackbar.LENGTH_SHORT)
                    .show();
        } else if (captionInput.getText().toString().isEmpty()) {
            captionInput.setError("Write something");
        } else {
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            // Passed as a parcelable list, which the preview screen reads under the "list" key.
            intent.putParcelableArrayListExtra("list", selectedVideos);
            this.startActivityForResult(intent, videoPreviewRequestCode);
        }
    }

    private void onSkipClicked(View view) {

        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, " Please connect to internet", Snackbar.LENGTH_SHORT)
                    .show();
        } else {

            // Skip clears the caption, so the post created after the preview carries an empty
            // caption.
            captionInput.setText("");
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putParcelableArrayListExtra("list", selectedVideos);
            this.startActivityForResult(intent, videoPreviewRequestCode);
        }
    }

    private void onCancelClicked(View view) {
        // Brings back the Done item and the grid; the items' selected flags are left as they were.
        galleryDoneItem.setVisible(true);
        recyclerView.setVisibility(View.VISIBLE);
        uploadActionLayout.setVisibility(View.GONE);


    }

    private void onNavigationBackClicked(View view) {
        // The back arrow lives on the activity's toolbar, so it is removed before the activity
        // handles back.
        toolbar.setNavigationIcon(null);
        getActivity().onBackPressed();
    }

    private void handlePostResponse(String response) {
        Log.e("response", response);
        try {
            // Expects a boolean "error" and, on success, a string "msgid"; a missing key throws
            // JSONException and falls into the catch below.
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                String messageId = jObj.getString("msgid");

                // One task per selected video, each carrying its list index so onVideoUploaded can
                // spot the last one; the dialog stays up until then.
                for (int i = 0; i < selectedVideos.size(); i++) {
                    String fileName = selectedVideos.get(i).getPath();
                    new UploadVideoTask(this,messageId, fileName, "video", i).execute();
                }

            } else {
                // A server-side error only closes the dialog, with no message to the user.
                hideProgressDialog();
            }
        } catch (JSONException e) {
            Log.e("", "json parsing error: " + e.getMessage());
            hideProgressDialog();
            Toast.makeText(getContext(),
                    "Some network issue... ",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failed request hides the dialog and reports the network issue; the user can submit
     * again.
     */
    private void onPostError(String caption, String userId, String groupId, VolleyError error) {
        hideProgressDialog();

        Log.e("", "Error: " + error.getMessage());
        Toast.makeText(getContext(),
                "Some network issue...",
                Toast.LENGTH_SHORT).show();
    }

    private void submitPost(String caption, String userId, String groupId) {
        // The dialog stays up through the post request and, on success, through the uploads that
        // follow.
        showProgressDialog();
        Request<String> strReq = new StringRequest(Request.Method.POST,
                "https://backend.example/fcm/fcm_chat/v1/add_post",
                this::handlePostResponse,
                error -> {
                    onPostError(caption, userId, groupId, error);
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to add post url
                Map<String, String> params = new HashMap<>();
                // The post is created with no files; the videos are attached afterwards by
                // UploadVideoTask using the returned msgid.
                params.put("userFiles", "");
                params.put("caption", caption);
                params.put("userId", userId);
                params.put("gid", "");
                params.put("post_type", "video");
                // The spinner index is sent as text, so "My friends" becomes "1".
                params.put("post_cat", "" + postPriority.getSelectedItemPosition());
                params.put("publiccomplaint", String.valueOf(publicComplaint));
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("emergency", String.valueOf(0));
                params.put("emergencyusers", "");


                Log.e("", "Posting params: " + params.toString());

                return params;
            }
        };

        // Each attempt may wait up to 60000 ms; retry count and backoff keep Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void showProgressDialog() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void onDoneClicked() {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content),
                    "No Internet Connection!", Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // Cleared first so that tapping Done again does not add the same videos twice.
            selectedVideos.clear();
            // first check how many files selected, to avoid error (size exceeding here)
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).isSelected()) {  // if true add to empty array
                    selectedVideos.add(videoItems.get(i));
                }
            }

            // at most 5 videos may be selected
            if (selectedVideos.size() > 5) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_number_selected_videos),
                        Toast.LENGTH_SHORT)
                        .show();
            }
            // check if videos is more than  0
            else if (selectedVideos.size() != 0) {
                // Hiding Done stops a second tap while the selection is being processed.
                galleryDoneItem.setVisible(false);
                showProgressDialog();
                sendSelectedVideos();
            } else {
                // no videos selected
                Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content),
                        "Please select at least one video!", Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isAdded()) {
            // Removes the back arrow this fragment put on the activity's toolbar.
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Done runs the selection flow; the filter item returns true because its SearchView does
        // the filtering; other ids return false so other handlers may take them.
        if (itemId == R.id.gallery_done) {
            Log.e(">>", "gallery Done");
            onDoneClicked();
            return true;
        } else if (itemId == R.id.gallery_filter) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the preview creates the post; cancel or back leaves the panel as
        // it is.
        if (requestCode == videoPreviewRequestCode && resultCode == getActivity().RESULT_OK) {
            // The caption is trimmed, and the user id comes from the stored user in the app's
            // preference manager.
            submitPost(captionInput.getText().toString().trim(), AppController.getInstance().getPrefManager().getUser().getId(), groupId);
            Log.e("TAG", "onActivityResult");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first replaces any items the host activity already put in the menu.
        menu.clear();
        inflater.inflate(R.menu.galleryfragment_top, menu);
        galleryDoneItem = menu.findItem(R.id.gallery_done);
        // text filter
        SearchManager searchManager = (SearchManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.gallery_filter);
        // The filter item's action view must be a SearchView, or this cast throws.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change adapter filter
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.e(">>", "gallery Done " + query);
                        // Submitting and typing both filter the grid through the adapter's Filter;
                        // returning false keeps the default SearchView handling.
                        adapter.getFilter().filter(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        adapter.getFilter().filter(s);
                        return false;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, matching the no-arguments case.
            publicComplaint = bundle.getInt("isPublicComplaint");
        } else {
            publicComplaint = 0;
        }
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_vediomenu,
                container, false);

        context = container.getContext();
        // The host activity must be an AddNew_updates, or this cast throws ClassCastException.
        ActionBar actionBar = ((AddNew_updates) Objects.requireNonNull(getActivity())).getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Upload video");

        // self set toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.a_new_post_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationBackClicked);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it while the post or uploads are running.
        progressDialog.setCancelable(false);

        uploadActionLayout = root.findViewById(R.id.upload_action);
        recyclerView = root.findViewById(R.id.rvVideoList);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // recyclerView and its layout manager must be set before loading, because loading attaches
        // the adapter.
        loadGalleryVideos();
        setupViews(root);
        return root;
    }

    /**
     * Uploads one file on a background thread and reports back to the fragment it holds, which
     * receives the result.
     */
    protected static class UploadVideoTask extends AsyncTask<Void, Integer, String> {
        String msgid;
        String fileName;
        String postType;
        int position;

        VedioMenu vedioMenu;

        /**
         * position is the file's index in selectedVideos, used to find the last task.
         */
        UploadVideoTask(VedioMenu vedioMenu, String msgid, String fileName, String postType, int position) {

            this.msgid = msgid;
            this.fileName = fileName;
            this.postType = postType;
            this.position = position;

            this.vedioMenu = vedioMenu;
        }

        /**
         * Sends one file as a multipart "userFiles" part, with msgid and post_type. The caller
         * only checks whether the returned string is null.
         */
        private String uploadVideo(String fileName, String msgid, String postType) {
            String fullUrl = "https://backend.example/fcm/fcm_chat/v1/update_post_media";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(fullUrl);

            try {

                // The progress callback is empty, so upload percentage is not shown.
                MultipartEntity entity = new ProgressRequestBody(percentage -> {

                });

                File sourceFile = new File(fileName);
                entity.addPart("userFiles", new FileBody(sourceFile));
                entity.addPart("msgid", new StringBody(String.valueOf(msgid)));
                entity.addPart("post_type", new StringBody(String.valueOf(postType)));
                httpPost.setEntity(entity);
                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                String responseString;
                if (statusCode == 200) {
                    Log.e("response from server", ResponseBodyReader.getResponseBody(response));
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                } else {
                    Log.e("response from server", ResponseBodyReader.getResponseBody(response));
                    // an error status counts as a failed upload
                    responseString = null;
                }

                return responseString;
            } catch (IOException e) {
                // An I/O failure returns null, so onPostExecute reports the upload as failed.
                Log.e("upload error", e.toString());
                return null;
            } finally {
                // Each call makes its own client, and this shuts down its connections whether the
                // upload worked or threw.
                httpClient.getConnectionManager().shutdown();
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; the network call inside blocks until the server answers or
            // an IOException occurs.
            return uploadVideo(fileName, msgid, postType);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the flag and the final toast or screen
            // change happen there.
            if (result == null) {
                vedioMenu.uploadFailed = true;
            }
            vedioMenu.onVideoUploaded(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
