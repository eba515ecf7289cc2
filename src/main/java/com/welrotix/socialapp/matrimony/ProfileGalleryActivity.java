/*
 * Shows one profile's photo gallery: a large main image above a horizontal strip of thumbnails.
 * onCreate takes the profile id from the "pid" extra and, when a network is available, calls
 * loadPhotos. loadPhotos posts that id and reads up to six URLs (photo, then photo1 to photo5)
 * from the first result object, skipping placeholder images. The kept URLs fill photos, which
 * GalleryAdapter displays and the tap handler uses to swap the main image.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class ProfileGalleryActivity extends AppCompatActivity {
    /**
     * The profile whose photos are fetched; it is sent as the "userid" parameter.
     */
    String profileId;
    public RecyclerView recyclerView;

    ArrayList<Integer> ids;
    ImageView mainImage;
    GalleryAdapter adapter;
    /**
     * Holds only real photos, at most six, and its indexes match the thumbnail positions.
     */
    public List<ChatMessage> photos = new ArrayList<>();
    ProgressDialog progressDialog;
    public void loadPhotos(){
        progressDialog= ProgressDialog.show(ProfileGalleryActivity.this, "Please wait...", "Fetching...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/demo/multi-religion/restapi/profile-gallery.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Cleared before parsing, so even a malformed response empties the list.
                        photos.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray userArray = obj.getJSONArray("result");
                            JSONObject userDetail = userArray.getJSONObject(0);
                            // A URL containing "noimage.jpg" is treated as an empty slot and left
                            // out. For example, if photo and photo3 are real and the rest are
                            // placeholders, photos holds two entries in that order.
                            if(!userDetail.getString("photo").contains("noimage.jpg"))
                            photos.add(new ChatMessage(userDetail.getString("photo")));
                            if(!userDetail.getString("photo1").contains("noimage.jpg"))
                            photos.add(new ChatMessage(userDetail.getString("photo1")));
                            if(!userDetail.getString("photo2").contains("noimage.jpg"))
                            photos.add(new ChatMessage(userDetail.getString("photo2")));
                            if(!userDetail.getString("photo3").contains("noimage.jpg"))
                            photos.add(new ChatMessage(userDetail.getString("photo3")));
                            if(!userDetail.getString("photo4").contains("noimage.jpg"))
                            photos.add(new ChatMessage(userDetail.getString("photo4")));
                            if(!userDetail.getString("photo5").contains("noimage.jpg"))
                            photos.add(new ChatMessage(userDetail.getString("photo5")));

                            // The main image always loads "photo", even when that is the
                            // placeholder skipped above.
                            Picasso.get().load(userDetail.getString("photo")).into(mainImage);

                            // With no real photos no adapter is attached, so the strip stays empty
                            // and only a toast appears.
                            if (photos.size()==0){
                                Toast.makeText(getApplicationContext(),"No images available",Toast.LENGTH_SHORT).show();
                            }else{
                                adapter = new GalleryAdapter(ProfileGalleryActivity.this, photos, ids);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            // A missing photo key or an empty result array ends up here. Entries
                            // added before the failure stay in photos, but no new adapter is
                            // attached.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unable to load images", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Request failures show the raw VolleyError text.
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid",profileId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }
    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing and cancels requests queued with this
        // activity before teardown.
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        Intent intent=getIntent();
        profileId=intent.getStringExtra("pid");

        mainImage = (ImageView)findViewById(R.id.img);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The thumbnails scroll horizontally and are not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        SharedPreferences prefs = getSharedPreferences("matrimony", MODE_PRIVATE);

        String lstatus = prefs.getString("lstatus", "0");
        String lvalue = prefs.getString("lvalue", "Not Available");

        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            loadPhotos();
        }
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Shows the tapped thumbnail's image in the large view; position indexes the same
                // photos list that the adapter displays.
                Picasso.get().load(photos.get(position).getImage()).into(mainImage);
            }

            @Override
            public void onItemLongClick(View view, final int position) {
            }
        }));
        RelativeLayout rel_close = (RelativeLayout) findViewById(R.id.rel_close);
        rel_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the superclass's default back handling instead of opening another screen.
                ProfileGalleryActivity.super.onBackPressed();
            }
        });
    }
}
