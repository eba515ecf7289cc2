/*
 * Shows the current user's matrimony profile and manages its photos. onCreate binds the views,
 * sets up a three-column photo grid and, when the network is up, calls fetchProfile. fetchProfile
 * posts the stored user id, and populateProfile copies the first "result" object into fields,
 * builds the six-cell gallery and fills each view. A tap on the change area runs openImageChooser;
 * onActivityResult derives a file name and a Base64 JPEG that uploadPhoto posts, and
 * handleUploadResponse saves the returned ids. userId, imageName, profileResponse and
 * progressDialog are shared across these steps.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class Matrimony_profile extends AppCompatActivity
{

    /**
     * Request code shared by openImageChooser, which starts the chooser with it, and
     * onActivityResult, which checks it.
     */
    private int imageRequestCode = 1;
    private RecyclerView photoRecycler;
    /**
     * A new adapter is created on each successful populateProfile.
     */
    GalleryAdapter photoAdapter;
    /**
     * Path of the last picked image, from the media store or else the URI's last segment.
     */
    private String imagePath = null;
    private Bitmap selectedBitmap;
    TextView firstNameView,lastNameView,dobView,genderView,maritalStatusView,aboutMeView,childrenView,languageView,
             heightView,weightView,bodyTypeView,complexionView,specialCasesView,bloodGroupView,
             profileForView,religionView,casteView,gothraView,signView,starView,smokingView,
             drinkingView,dietView,educationView,professionView,incomeView,fatherProfessionView,
             motherProfessionView,brotherMarriedView,brotherUnmarriedView,sisterMarriedView,
             sisterUnmarriedView, familyValueView, familyStatusView,fatherNameView,
            motherNameView,addressView,countryView,stateView,cityView,landlineCodeView,landlineView,
                mobileCodeView, mobileView;

    /**
     * Raw strings copied from the profile JSON by populateProfile and shown unchanged; only the
     * date of birth and mobile code are composed from several of them.
     */
    String firstName,lastName,day,month,year,gender,maritalStatus,haveChildren,motherTongue,aboutMeValue,
           height,weight,bodyType,bloodGroup,complexion,specialCases,profileFor,religion,
            caste,gothra,sign,star,smoking,drinking,diet,education,profession,income,
            fatherProfession,motherProfession,brotherMarried,brotherUnmarried,sisterMarried,sisterUnmarried, familyValue,
            familyStatus,fatherName,motherName,address,country,city,state,phoneCode,phone,countryCode,mobile,photo, profileForValue;
    ImageView profileImage;
    RelativeLayout changeLayout;
    /**
     * onActivityResult sets encodedImage and imageName before uploadPhoto runs. getParams reads
     * imageName from this field, so it always names the latest pick. userId starts from
     * preferences in fetchProfile and is replaced by the upload reply.
     */
    String encodedImage,imageName, userId;
    /**
     * Raw reply of the last profile fetch; empty until one arrives, and it is what the edit screen
     * receives.
     */
    String profileResponse = "";
    /**
     * Six placeholder drawables, one per grid cell, assigned in onCreate.
     */
    ArrayList<Integer> placeholderImages;
    /**
     * Filled by populateProfile in the order photo, photo1 to photo5, so grid position n holds key
     * index n.
     */
    public List<ChatMessage> photoList = new ArrayList<>();
    /**
     * Holds whichever dialog was opened last, fetch or upload; onDestroy dismisses only that one.
     */
    ProgressDialog progressDialog;


    private void fetchProfile()
    {
        final SharedPreferences preferences;
        preferences = getSharedPreferences("matrimony", MODE_PRIVATE);
        // Re-read on every fetch, so a user id saved by handleUploadResponse is used by the next
        // fetch.
        userId = preferences.getString("userid","Not Available");
        // Not cancelable, unlike the upload dialog, so the screen stays blocked until a reply or
        // error arrives.
        progressDialog = ProgressDialog.show(Matrimony_profile.this, "Please wait...", "Fetching...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/demo/multi-religion/restapi/myprofile.php", new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Parsing and view updates run before profileResponse is saved, so a reply that
                // fails to parse is still stored and later handed to the edit screen.
                populateProfile(response);;
                profileResponse = response;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure type gets the same toast, and the views keep their layout
                        // defaults.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // May be "Not Available" when preferences hold no user id; it is sent unchanged.
                params.put("userid",userId);

                return params;
            }
        };
        // Added with this activity so the cancelAll in onDestroy reaches it.
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    /**
     * Asks the media store for the file path column of the chosen URI. Returns null when the
     * cursor is missing or empty or the column is absent, and onActivityResult then falls back to
     * the URI's last segment.
     */
    public String getImagePath(Uri uri)
    {

        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(uri, projection,null,null,null);
        if (cursor == null || !cursor.moveToFirst())
            return null;
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex < 0)
            return null;
        String imagePath =   cursor.getString(columnIndex);
        return imagePath;
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and Base64-encodes the bytes.
     * Base64.DEFAULT inserts line breaks, so the string sent as "image" contains newlines.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Expects a "result" array with at least one element; only index 0 is used. Each key, photo1
     * to photo5 included, is read with getString, which throws when a key is missing. One absent
     * field therefore lands in the catch, which shows a toast and returns before the adapter or
     * any view is touched.
     */
    public void populateProfile(String stringRep)
    {
        // Cleared first so a second call does not stack another six entries; a failed parse can
        // leave it partly filled.
        photoList.clear();
        try {
            JSONObject json       = new JSONObject(stringRep);
            JSONArray jsonArray   = json.getJSONArray("result");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            firstName             = jsonObject.getString("fname");
            lastName              = jsonObject.getString("lname");
            day                   = jsonObject.getString("day");
            month                 = jsonObject.getString("month");
            year                  = jsonObject.getString("year");
            gender                = jsonObject.getString("gender");
            maritalStatus         = jsonObject.getString("marital_status");
            haveChildren          = jsonObject.getString("have_children");
            motherTongue          = jsonObject.getString("mothertongue");
            aboutMeValue          = jsonObject.getString("abt_me");
            photo                 = jsonObject.getString("photo");
            height                = jsonObject.getString("height");
            weight                = jsonObject.getString("weight");
            bodyType              = jsonObject.getString("body_type");
            bloodGroup            = jsonObject.getString("blood_grp");
            complexion            = jsonObject.getString("complextion");
            specialCases          = jsonObject.getString("spl_cases");
            profileFor            = jsonObject.getString("profile_for");
            religion              = jsonObject.getString("religion");
            caste                 = jsonObject.getString("caste");
            gothra                = jsonObject.getString("gothra");
            sign                  = jsonObject.getString("sign");
            star                  = jsonObject.getString("star");
            smoking               = jsonObject.getString("smoking");
            drinking              = jsonObject.getString("drinking");
            diet                  = jsonObject.getString("diet");
            education             = jsonObject.getString("education");
            profession            = jsonObject.getString("profession");
            income                = jsonObject.getString("income");
            fatherProfession      = jsonObject.getString("father_profession");
            motherProfession      = jsonObject.getString("mother_profession");
            brotherMarried        = jsonObject.getString("brother_married");
            brotherUnmarried      = jsonObject.getString("brother_unmarried");
            sisterMarried         = jsonObject.getString("sister_married");
            sisterUnmarried       = jsonObject.getString("sister_unmarried");
            familyValue           = jsonObject.getString("family_value");
            familyStatus          = jsonObject.getString("family_status");
            fatherName            = jsonObject.getString("father_name");
            motherName            = jsonObject.getString("mother_name");
            address               = jsonObject.getString("address");
            country               = jsonObject.getString("country");
            city                  = jsonObject.getString("city");
            state                 = jsonObject.getString("state");
            phoneCode             = jsonObject.getString("phone_code");
            phone                 = jsonObject.getString("phone");
            countryCode           = jsonObject.getString("country_code");
            mobile                = jsonObject.getString("mobile");
            // Six entries in fixed order; the grid click handler derives the upload slot name from
            // the position.
            photoList.add(new ChatMessage(jsonObject.getString("photo")));
            photoList.add(new ChatMessage(jsonObject.getString("photo1")));
            photoList.add(new ChatMessage(jsonObject.getString("photo2")));
            photoList.add(new ChatMessage(jsonObject.getString("photo3")));
            photoList.add(new ChatMessage(jsonObject.getString("photo4")));
            photoList.add(new ChatMessage(jsonObject.getString("photo5")));

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
            return;
        }
        // GalleryAdapter receives the six placeholders along with the photo list.
        photoAdapter = new GalleryAdapter(Matrimony_profile.this, photoList, placeholderImages);
        photoRecycler.setAdapter(photoAdapter);
        firstNameView.setText(firstName);
        lastNameView.setText(lastName);
        // Joined with dashes, e.g. day 5, month 7, year 1990 gives "5-7-1990"; the parts are
        // neither padded nor checked.
        dobView.setText(day+"-"+month+"-"+year);
        genderView.setText(gender);
        maritalStatusView.setText(maritalStatus);
        childrenView.setText(haveChildren);
        languageView.setText(motherTongue);
        aboutMeView.setText(aboutMeValue);
        // Picasso loads the main photo URL asynchronously into the header image; the same value is
        // also the first grid entry.
        Picasso.get().load(photo).into(profileImage);
        heightView.setText(height);
        weightView.setText(weight);
        bodyTypeView.setText(bodyType);
        complexionView.setText(complexion);
        specialCasesView.setText(specialCases);
        bloodGroupView.setText(bloodGroup);
        profileForView.setText(profileFor);
        religionView.setText(religion);
        casteView.setText(caste);
        gothraView.setText(gothra);
        signView.setText(sign);
        starView.setText(star);
        smokingView.setText(smoking);
        drinkingView.setText(drinking);
        dietView.setText(diet);
        educationView.setText(education);
        professionView.setText(profession);
        incomeView.setText(income);
        fatherProfessionView.setText(fatherProfession);
        motherProfessionView.setText(motherProfession);
        brotherMarriedView.setText(brotherMarried);
        brotherUnmarriedView.setText(brotherUnmarried);
        sisterMarriedView.setText(sisterMarried);
        sisterUnmarriedView.setText(sisterUnmarried);
        familyValueView.setText(familyValue);
        familyStatusView.setText(familyStatus);
        fatherNameView.setText(fatherName);
        motherNameView.setText(motherName);
        addressView.setText(address);
        countryView.setText(country);
        stateView.setText(state);
        cityView.setText(city);
        landlineCodeView.setText(phoneCode);
        landlineView.setText(phone);
        // A plus sign is prefixed, so country code 44 shows as "+44" and an empty code shows "+"
        // alone.
        mobileCodeView.setText("+"+countryCode);
        mobileView.setText(mobile);

    }

    /**
     * Opens a system chooser for any image type; the pick comes back to onActivityResult under
     * imageRequestCode.
     */
    public void openImageChooser()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), imageRequestCode);
    }

    /**
     * Parses the first object of "result" and copies Result, userid and gender into fields before
     * checking the outcome, so userId changes even when the upload is not reported as successful.
     * Only the exact text "Uploaded Successfully" stores the raw reply, gender and user id in the
     * "matrimony" preferences, and commit writes them synchronously. Either way the server's
     * Result text is shown; a missing key ends in the generic error toast.
     */
    public void handleUploadResponse(String stringRep)
    {
        try {
            JSONObject json       = new JSONObject(stringRep);
            JSONArray jsonArray   = json.getJSONArray("result");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            profileForValue       = jsonObject.getString("Result");
            userId                = jsonObject.getString("userid");
            gender                = jsonObject.getString("gender");

            if(profileForValue.equals("Uploaded Successfully"))
            {
                SharedPreferences preferences;
                preferences = getSharedPreferences("matrimony", MODE_PRIVATE);
                SharedPreferences.Editor editor =preferences.edit();
                editor.putString("response", stringRep);
                editor.putString("gender", gender);
                editor.putString("userid", userId);
                editor.commit();

                Toast.makeText(this, profileForValue, Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(this, profileForValue, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Some error occured, please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts userid, the Base64 image and imageName. Volley builds the map when it sends, so userId
     * and imageName are read from the fields at that moment. The dialog is cancelable, but
     * cancelling it does not stop the request.
     */
    public void uploadPhoto(final String encodedImage)
    {
        progressDialog = ProgressDialog.show(Matrimony_profile.this, "Please wait...", "Sending...", false, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.example/demo/multi-religion/restapi/profile-photo.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                handleUploadResponse(response);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = null;
                        // Same mapping as the ID search: connection, auth and timeout failures
                        // share one message, parse errors get another, and anything else asks to
                        // try again.
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof AuthFailureError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else {
                            message = "Try Again";
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid",userId);
                params.put("image",encodedImage);
                params.put("imagename",imageName);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // Any result that is not cancelled gets its file name taken first; the bitmap is loaded,
        // shown, encoded and uploaded only for imageRequestCode with RESULT_OK and a URI.
        if (resultCode != RESULT_CANCELED) {
            imagePath = getImagePath(data.getData());
            if (imagePath == null)
                imagePath = String.valueOf(data.getData().getLastPathSegment());
            // Splitting on runs of slashes and taking the last piece keeps just the file name,
            // e.g. "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg"; a value with no slash is kept
            // whole.
            String[] imagePathSplit = imagePath.split("/+");
            imageName = imagePathSplit[imagePathSplit.length-1];
            if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    // The preview is set before the upload starts, so the new image shows even if
                    // the upload later fails.
                    profileImage.setImageBitmap(selectedBitmap);
                    encodedImage = encodeBitmap(selectedBitmap);
                    uploadPhoto(encodedImage);
                } catch (IOException e) {
                    // A decoding failure skips encoding and upload, but imageName has already been
                    // replaced.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to read the selected image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Back does not finish this activity; it starts MatrimonyHomeActivity on top with request code
     * 0, so this screen stays in the back stack.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(getApplicationContext(),MatrimonyHomeActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Dismisses the last dialog only if it is still showing, then cancels every queued request
     * added with this activity so no callback touches the destroyed views.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        // Each text view must be bound before a profile reply is handled, since populateProfile
        // writes to all of them.
        firstNameView = (TextView) findViewById(R.id.etfname);
        lastNameView = (TextView) findViewById(R.id.etlname);
        aboutMeView = (TextView) findViewById(R.id.abtme);
        dobView = (TextView) findViewById(R.id.etdob);
        genderView = (TextView) findViewById(R.id.gender);
        languageView = (TextView) findViewById(R.id.language);
        childrenView = (TextView) findViewById(R.id.child);
        maritalStatusView = (TextView) findViewById(R.id.mstatus);
        heightView = (TextView) findViewById(R.id.etheight);
        weightView = (TextView) findViewById(R.id.etweight);
        bodyTypeView = (TextView) findViewById(R.id.body);
        complexionView = (TextView) findViewById(R.id.complex);
        specialCasesView = (TextView) findViewById(R.id.splcase);
        bloodGroupView = (TextView) findViewById(R.id.bgrp);
        profileForView = (TextView) findViewById(R.id.profilefor);
        religionView = (TextView) findViewById(R.id.relegion);
        casteView = (TextView) findViewById(R.id.caste);
        gothraView = (TextView) findViewById(R.id.gothram);
        signView = (TextView) findViewById(R.id.sign);
        starView = (TextView) findViewById(R.id.star);
        smokingView = (TextView) findViewById(R.id.smoke);
        drinkingView = (TextView) findViewById(R.id.drink);
        dietView = (TextView) findViewById(R.id.diet);
        educationView = (TextView) findViewById(R.id.edu);
        professionView = (TextView) findViewById(R.id.prof);
        incomeView = (TextView) findViewById(R.id.income);
        fatherProfessionView= (TextView) findViewById(R.id.fatherprof);
        motherProfessionView = (TextView) findViewById(R.id.motherprof);
        brotherMarriedView = (TextView) findViewById(R.id.numbromarried);
        brotherUnmarriedView = (TextView) findViewById(R.id.numbrounmarried);
        sisterMarriedView = (TextView) findViewById(R.id.numsismarried);
        sisterUnmarriedView = (TextView) findViewById(R.id.numsisunmarried);
        familyValueView = (TextView) findViewById(R.id.fvalue);
        familyStatusView = (TextView) findViewById(R.id.fstatus);
        fatherNameView = (TextView) findViewById(R.id.fathername);
        motherNameView = (TextView) findViewById(R.id.mothername);
        addressView = (TextView) findViewById(R.id.address);
        landlineCodeView = (TextView) findViewById(R.id.lcode);
        landlineView = (TextView) findViewById(R.id.landline);
        mobileView = (TextView) findViewById(R.id.mobile);
        mobileCodeView = (TextView) findViewById(R.id.mcode);
        countryView = (TextView) findViewById(R.id.country);
        stateView = (TextView) findViewById(R.id.state);
        cityView = (TextView) findViewById(R.id.city);
        profileImage = (ImageView) findViewById(R.id.profile);

        photoRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        photoRecycler.setHasFixedSize(true);
        // Three columns, so the six photo cells form two rows.
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        SharedPreferences preferences;
        preferences = getSharedPreferences("matrimony", MODE_PRIVATE);
        preferences.getString("lstatus", "0");
        preferences.getString("lvalue", "Not Available");

        // Without a connection only a toast appears and no fetch is queued; nothing here tries
        // again later.
        if (!ConnectivityReceiver.isNetworkConnected())
            Toast.makeText(getApplicationContext(), "Network Error",
                    Toast.LENGTH_SHORT).show();
        else
            fetchProfile();


        changeLayout= (RelativeLayout) findViewById(R.id.change);
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageChooser();
            }
        });

        // populateProfile hands this list to GalleryAdapter, so it must be set before a profile
        // reply is handled.
        placeholderImages = new ArrayList<>(Arrays.asList(R.drawable.noimage,R.drawable.noimage,R.drawable.noimage,
                R.drawable.noimage,R.drawable.noimage,R.drawable.noimage));

        // A tap on cell n opens the upload screen for slot "file"+(n+1): position 0 gives "file1"
        // with the main "photo" URL, and position 5 gives "file6" with "photo5". photoList holds
        // entries only after populateProfile has run.
        photoRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), photoRecycler,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position)
            {
                Intent intent = new Intent(getApplicationContext(),ImageUploadActivity.class);
                intent.putExtra("file", "file"+(position+1));
                intent.putExtra("img",photoList.get(position).getImage());
                startActivity(intent);
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        })
        );
        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Profile");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        Intent intent;
        switch(item.getItemId())
        {
            case R.id.send:
                intent = new Intent(getApplicationContext(),EditProfileActivity.class);
                // Passes the cached raw profile reply, an empty string if no fetch reply has
                // arrived yet.
                intent.putExtra("prof_response", profileResponse);
                startActivityForResult(intent, 0);
                break;

            case android.R.id.home:
                // Up navigation starts the home screen just as onBackPressed does, rather than
                // finishing this one.
                intent = new Intent(getApplicationContext(),MatrimonyHomeActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
        // Returns true for every item, including unmatched ones.
        return  true;
    }
}
