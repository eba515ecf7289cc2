/*
 * Replaces one of the user's gallery images. onCreate shows the current image from the "img" extra
 * and takes the multipart field name from the "file" extra. The Change button opens a content
 * picker, and onActivityResult decodes the chosen image into selectedBitmap and previews it. The
 * Upload button sends it as a PNG in a multipart POST together with user_id, and showUploadResult
 * reads the server's reply. An upload starts only once a bitmap has been picked.
 */
package com.welrotix.socialapp.matrimony;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;

public class ImageUploadActivity extends AppCompatActivity {
    ImageView imageView;
    /**
     * fileKey names the multipart file part and comes from the "file" extra; responseMessage keeps
     * the last success text.
     */
    String userId,fileKey="",imageUrl,responseMessage;
    Button changeButton,uploadButton;
    /**
     * Passed to the picker and matched in onActivityResult to recognise the picker's result.
     */
    int pickRequestCode = 2;
    public Bitmap selectedBitmap;
    ProgressDialog progressDialog;
    /**
     * Encodes the bitmap as PNG bytes; PNG is lossless, so Android ignores the quality value 80.
     */
    public byte[] toPngBytes(final Bitmap BITMAP) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BITMAP.compress(Bitmap.CompressFormat.PNG, 80, baos);
        return baos.toByteArray();
    }
    public void openImagePicker(int pickRequestCode) {
        Intent intentImgPickerFinal = new Intent(Intent.ACTION_GET_CONTENT);
        intentImgPickerFinal.setType("image/*");
        startActivityForResult(intentImgPickerFinal, pickRequestCode);
    }
    /**
     * Expects {"result":[{"success":...}]} and toasts that text. Any other shape, including a
     * missing "success" key, falls to the generic error toast.
     */
    public void showUploadResult(String s){
        try {
            JSONObject obj = new JSONObject(s);
            JSONArray jsonArray = obj.getJSONArray("result");
            JSONObject packageData = jsonArray.getJSONObject(0);
            responseMessage = packageData.getString("success");
            Toast.makeText(this,responseMessage,Toast.LENGTH_SHORT).show();
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows a blocking progress dialog and queues the multipart upload; both listeners dismiss the
     * dialog.
     */
    public void uploadImage(){
        progressDialog = ProgressDialog.show(ImageUploadActivity.this, "Please wait...", "Fetching...", false, false);
        MultipartUploadRequest multipartUpload = new MultipartUploadRequest(
                Request.Method.POST,
                "https://api.example/demo/multi-religion/restapi/imagegallery_upload.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressDialog.dismiss();
                        // Decodes the raw response bytes with the platform default charset before
                        // parsing.
                        String s = new String(response.data);
                        showUploadResult(s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // the error type is checked but the raw error is shown
                        if (error instanceof NetworkError||error instanceof AuthFailureError||error instanceof NoConnectionError||error instanceof TimeoutError) {
                        } else if (error instanceof ParseError) {
                        } else {
                        }
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            public Map<String, MultipartUploadRequest.DataPart> getFileParts() {
                Map<String, MultipartUploadRequest.DataPart> params = new HashMap<String, MultipartUploadRequest.DataPart>();

                long imagename = System.currentTimeMillis();
                if(selectedBitmap!=null)
                    params.put(fileKey, new DataPart(imagename + ".png", toPngBytes(selectedBitmap)));

                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // userId comes from the "matrimony" preferences and is "Not Available" if it was
                // never stored.
                params.put("user_id", userId);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(multipartUpload, this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_CANCELED){
            if(requestCode == pickRequestCode && resultCode== Activity.RESULT_OK){
                if(data != null && data.getData()!=null){
                    Uri uri;
                    uri = data.getData();
                    try {
                        // Reading through the content resolver can throw IOException; in that case
                        // the previous bitmap and preview stay unchanged.
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        imageView.setImageBitmap(selectedBitmap);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Matrimony_profile.class);
        startActivityForResult(intent, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences prefs= getSharedPreferences("matrimony", MODE_PRIVATE);
        userId = prefs.getString("userid", "Not Available".trim());
        Intent intent=getIntent();
        fileKey=intent.getStringExtra("file");
        imageUrl=intent.getStringExtra("img");

        imageView = findViewById(R.id.img);
        changeButton = findViewById(R.id.change);
        uploadButton = findViewById(R.id.upload);
        // The preview starts with the current image and is replaced only after a successful pick.
        Picasso.get().load(imageUrl).into(imageView);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker(pickRequestCode);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check ensures uploadImage runs only after an image was chosen.
                if(selectedBitmap!=null){
                uploadImage();
                }else{
                    Toast.makeText(getApplicationContext(),"Please choose the image to upload",Toast.LENGTH_SHORT).show();
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change");
    }
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent its = new Intent(getApplicationContext(), Matrimony_profile.class);
                startActivityForResult(its, 0);
                break;
        }
        return true;
    }
}
