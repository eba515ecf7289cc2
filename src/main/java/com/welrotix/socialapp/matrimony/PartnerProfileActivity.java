/*
 * Shows one partner's matrimony profile and lets the signed-in user send, accept or reject
 * interest and shortlist the profile. onCreate binds the views, reads the partner id, interest
 * status and image URL from the launching intent, sets the interest buttons from that status, and
 * calls fetchProfile when a network is available. Every network call is a Volley POST that carries
 * the user id stored in the "matrimony" preferences. fetchProfile hands its reply to showProfile,
 * sendInterest hands its reply to handleInterestResponse, and toggleShortlist only toasts its
 * reply. The interestStatus string ("0" to "4") and the isShortlisted flag are shared state that
 * both the click handlers and the reply handlers read and update.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

/**
 * Fields hold view references bound in onCreate and the last loaded profile values; they are read
 * and written from the main thread, where Volley delivers its callbacks.
 */
public class PartnerProfileActivity extends AppCompatActivity {
    TextView titleText,ageHeightText,aboutMeText,languageText,locationText,workText,nameText,profileIdText;
    TextView heightText,weightText,bodyTypeText,complexionText,specialCasesText,bloodGroupText;
    TextView profileForText,religionText,casteText,gothramText,signText,starText;
    TextView smokingText,drinkingText,dietText;
    TextView educationText,professionText,incomeText;
    TextView fatherProfessionText,motherProfessionText,marriedBrothersText,unmarriedBrothersText,marriedSistersText,unmarriedSistersText,familyValueText,familyStatusText;
    TextView fatherNameText,motherNameText,addressText,landlineCodeText,landlineText;
    TextView mobileText,mobileCodeText,countryText,stateText,cityText;
    ImageView profileImage,favoriteImage;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    LinearLayout mainLayout;
    RelativeLayout bottomActionLayout,favoriteLayout;
    TextView sendButton,rejectButton,commentButton;
    /**
     * Mirrors the server's shortlist flag: set from the "shortlist" field in showProfile and
     * flipped locally on each permitted tap of the favorite area.
     */
    boolean isShortlisted = false;
    /**
     * partnerId and partnerImageUrl come from the intent extras "pid" and "pimg"; interestStatus
     * starts from the "status" extra and is advanced by handleInterestResponse. Codes used: "0"
     * none, "1" sent, "2" received and awaiting a decision, "3" accepted, "4" rejected.
     */
    String partnerId,interestStatus,partnerImageUrl;

    /**
     * Profile values copied from the reply in showProfile; year is the birth year used to compute
     * the age.
     */
    String year,firstName,lastName,motherTongue,aboutMe;
    String height,weight,bodyType,bloodGroup,complexion,specialCases;
    String profileFor,religion,caste,gothram,sign,star;
    String smoking,drinking,diet;
    String education,profession,income;
    String fatherProfession,motherProfession,brotherMarried,brotherUnmarried,sisterMarried,sisterUnmarried,familyValue,familyStatus;
    String fatherName,motherName,address,country,city,state,phoneCode,phone,countryCode,mobile;
    /**
     * Shared by fetchProfile and sendInterest; each call replaces it, and onDestroy dismisses
     * whichever one is current.
     */
    ProgressDialog progressDialog;
    /**
     * Membership flag read from preferences in onCreate; only "1" lets the favorite tap toggle the
     * shortlist.
     */
    String planStatus;

    /**
     * Posts the partner id as "pid" and the user id as "userid", then passes the reply text to
     * showProfile. The user id falls back to "Not Available" when none is stored, and that text is
     * sent as is.
     */
    public void fetchProfile(){
        SharedPreferences prefs=getSharedPreferences("matrimony",Context.MODE_PRIVATE);
        final String userId=prefs.getString("userid","Not Available");
        // show is static; the last two arguments make the dialog determinate and not cancelable,
        // so the user cannot back out of the load, unlike sendInterest, which passes true.
        progressDialog=progressDialog.show(PartnerProfileActivity.this,"Please wait...","Fetching...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/demo/multi-religion/restapi/profile-details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String profileResultResponse) {
                        // The dialog is dismissed before parsing, so a failure inside showProfile
                        // still leaves the screen usable.
                        progressDialog.dismiss();
                        showProfile(profileResultResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The raw Volley error text is shown, naming the error class and its message.
                Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("pid", partnerId);
                params.put("userid", userId);
                return params;
            }
        };

        // The activity is passed along with the request so that onDestroy can cancel it with
        // cancelAll(this).
        AppController.getInstance().addToRequestQueue(stringRequest, this);

    }
    /**
     * Posts partnerid and userid; the request carries no add or remove flag, so the server decides
     * the direction from its own state. The reply is only shown as a toast. The heart icon and
     * isShortlisted are changed by the caller in onCreate without waiting for this reply, and
     * nothing here touches them.
     */
    public void toggleShortlist(){
        SharedPreferences prefs=getSharedPreferences("matrimony",Context.MODE_PRIVATE);
        final String userId=prefs.getString("userid","Not Available");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/demo/multi-religion/restapi/shortlist.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String shortlistResponse) {

                        // Expects {"result":[{"result": text}]}; the inner key is lowercase here,
                        // while showProfile and handleInterestResponse read "Result".
                        try {
                            JSONObject jsonObject = new JSONObject(shortlistResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            JSONObject itemObj = jsonArray.getJSONObject(0);
                            String result = itemObj.getString("result");
                            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Some error occured, please try again",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection, timeout and auth failures share one message and parse errors get
                // their own; any other VolleyError falls through to "No Data Found".
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else {
                    message = "No Data Found";
                }


                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("partnerid", partnerId);
                params.put("userid", userId);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }
    /**
     * Parses {"result":[{...}]}, copies the first object's fields into the String fields, then
     * writes them into the views. Each getString throws JSONException when its key is missing, so
     * the bare calls whose values are dropped (Result, day, month, gender, marital_status,
     * have_children) still act as presence checks. Since every read happens before any view is
     * touched, one missing key leaves every view unchanged and shows the error toast instead.
     */
    public void showProfile(String profileResultResponse){
        JSONObject itemObj;
        try {
            JSONObject jsonObject = new JSONObject(profileResultResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            itemObj = jsonArray.getJSONObject(0);

            itemObj.getString("Result");
            firstName = itemObj.getString("fname");
            lastName = itemObj.getString("lname");
            itemObj.getString("day");
            itemObj.getString("month");
            year = itemObj.getString("year");
            itemObj.getString("gender");
            itemObj.getString("marital_status");
            itemObj.getString("have_children");
            motherTongue = itemObj.getString("mothertongue");
            aboutMe = itemObj.getString("abt_me");
            height = itemObj.getString("height");
            weight = itemObj.getString("weight");
            bodyType = itemObj.getString("body_type");
            bloodGroup = itemObj.getString("blood_grp");
            complexion = itemObj.getString("complextion");
            specialCases = itemObj.getString("spl_cases");
            profileFor = itemObj.getString("profile_for");
            religion = itemObj.getString("religion");
            caste = itemObj.getString("caste");
            gothram = itemObj.getString("gothra");
            sign = itemObj.getString("sign");
            star = itemObj.getString("star");
            smoking = itemObj.getString("smoking");
            drinking = itemObj.getString("drinking");
            diet = itemObj.getString("diet");
            education = itemObj.getString("education");
            profession = itemObj.getString("profession");
            income = itemObj.getString("income");
            fatherProfession = itemObj.getString("father_profession");
            motherProfession = itemObj.getString("mother_profession");
            brotherMarried = itemObj.getString("brother_married");
            brotherUnmarried = itemObj.getString("brother_unmarried");
            sisterMarried = itemObj.getString("sister_married");
            sisterUnmarried = itemObj.getString("sister_unmarried");
            familyValue = itemObj.getString("family_value");
            familyStatus = itemObj.getString("family_status");
            fatherName = itemObj.getString("father_name");
            motherName = itemObj.getString("mother_name");
            address = itemObj.getString("address");
            country = itemObj.getString("country");
            city = itemObj.getString("city");
            state = itemObj.getString("state");
            phoneCode = itemObj.getString("phone_code");
            phone = itemObj.getString("phone");
            countryCode = itemObj.getString("country_code");
            mobile = itemObj.getString("mobile");
            // Age is the current calendar year minus the birth year, with day and month unused; a
            // birth year 30 below the current one shows "30 yrs" for the whole year.
            Calendar calendar = Calendar.getInstance();
            int year1 = calendar.get(Calendar.YEAR);
            int years = year1 - Integer.parseInt(year);
            // Only the exact string "1" counts as shortlisted; anything else, including "0" or an
            // empty value, shows the outline heart and clears the flag.
            if (itemObj.getString("shortlist").equals("1")) {
                isShortlisted = true;
                favoriteImage.setImageResource(R.drawable.heart_filled);

            } else {
                isShortlisted = false;
                favoriteImage.setImageResource(R.drawable.heart_outline);
            }
            // firstName and lastName are also read by the app bar offset listener in onCreate when
            // the bar fully collapses.
            titleText.setText("About "+firstName + " "+lastName);
            nameText.setText(firstName + " "+lastName);
            ageHeightText.setText(years+" yrs, "+height);
            locationText.setText(city+", "+country);
            workText.setText(profession);
            // The language line joins mother tongue and caste with a comma, e.g. "Tamil, Iyer".
            languageText.setText(motherTongue+", "+caste);
            aboutMeText.setText(aboutMe);
            heightText.setText(height);
            weightText.setText(weight);
            bodyTypeText.setText(bodyType);
            complexionText.setText(complexion);
            specialCasesText.setText(specialCases);
            bloodGroupText.setText(bloodGroup);
            profileForText.setText(profileFor);
            religionText.setText(religion);
            casteText.setText(caste);
            gothramText.setText(gothram);
            signText.setText(sign);
            starText.setText(star);
            smokingText.setText(smoking);
            drinkingText.setText(drinking);
            dietText.setText(diet);
            educationText.setText(education);
            professionText.setText(profession);
            incomeText.setText(income);
            fatherProfessionText.setText(fatherProfession);
            motherProfessionText.setText(motherProfession);
            marriedBrothersText.setText(brotherMarried);
            unmarriedBrothersText.setText(brotherUnmarried);
            marriedSistersText.setText(sisterMarried);
            unmarriedSistersText.setText(sisterUnmarried);
            familyValueText.setText(familyValue);
            familyStatusText.setText(familyStatus);
            fatherNameText.setText(fatherName);
            motherNameText.setText(motherName);
            addressText.setText(address);
            countryText.setText(country);
            stateText.setText(state);
            cityText.setText(city);
            landlineCodeText.setText(phoneCode);
            landlineText.setText(phone);
            mobileCodeText.setText(countryCode);
            mobileText.setText(mobile);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Unable to load profile, please try again",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads "Result" from the first element of "result" and moves the buttons and interestStatus
     * to the state the server reports: "success" gives "1", "Interest Accepted" gives "3",
     * "Interest Rejected" gives "4". Any other text leaves the buttons and status unchanged and
     * shows no toast. The labels match those onCreate sets for the same codes, so the screen looks
     * the same whether the status came from the intent or from this reply.
     */
    public void handleInterestResponse(String interestResultResponse){

        JSONObject itemObj;

        try {
            JSONObject jsonObject = new JSONObject(interestResultResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            itemObj = jsonArray.getJSONObject(0);
            String result = itemObj.getString("Result");
            if(result.equals("success")){
                Toast.makeText(PartnerProfileActivity.this,"Interest Sent Successfully",Toast.LENGTH_SHORT).show();
                sendButton.setText("Interest sent");
                commentButton.setText("You already knows this");
                // Changing interestStatus changes what the next tap on sendButton does, since its
                // handler branches on this value.
                interestStatus="1";
            }
            if(result.equals("Interest Accepted")){
                Toast.makeText(PartnerProfileActivity.this,"Interest Accepted Successfully",Toast.LENGTH_SHORT).show();
                sendButton.setText("Chat Now");
                commentButton.setText("Interest Accepted");
                interestStatus="3";
            }
            if(result.equals("Interest Rejected")){
                Toast.makeText(PartnerProfileActivity.this,"Interest Rejected",Toast.LENGTH_SHORT).show();
                sendButton.setText("Interest Rejected");
                commentButton.setText("You already knows this");
                // Status "4" leaves no decision open, so the reject button is hidden; its handler
                // would ignore taps anyway unless the status is "2".
                rejectButton.setVisibility(View.GONE);
                interestStatus="4";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Some error occured, please try again",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Posts to_id, userid and interest_status; callers pass "1" to send, "3" to accept and "4" to
     * reject, matching the codes kept in interestStatus. The dialog here is cancelable, so the
     * user may dismiss it while the request runs; the reply is still handled when it arrives.
     */
    public void sendInterest(final String status){
        SharedPreferences prefs=getSharedPreferences("matrimony",Context.MODE_PRIVATE);
        final String userId=prefs.getString("userid","Not Available");
        progressDialog=progressDialog.show(PartnerProfileActivity.this,"Please wait...","Fetching...",false,true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/demo/multi-religion/restapi/interest.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String interestResultResponse) {
                        progressDialog.dismiss();
                        handleInterestResponse(interestResultResponse);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A fixed message is shown rather than the Volley error text, and interestStatus
                // stays as it was, so the same button can be tapped again.
                Toast.makeText(getApplicationContext(),"Some error occured, please try again",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("to_id", partnerId);
                params.put("userid", userId);
                params.put("interest_status", status);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dismissing the dialog avoids leaking its window when the activity is destroyed during a
     * request. Cancelling requests by this activity's tag stops Volley from delivering their
     * callbacks to views that no longer exist.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }




    /**
     * The profile fetch starts before sendButton, favoriteImage and the listeners are bound. This
     * works because Volley posts its reply to the main thread, which cannot run it until onCreate
     * returns, by which time showProfile can use favoriteImage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_profile);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The floating button only shows a fixed snackbar whose action has no listener.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Extras used: "pid" partner id, "status" interest code, "pimg" image URL and "profid" for
        // the ID label. interestStatus is compared with equals further down, so the launcher must
        // supply "status".
        Intent profileIntent = getIntent();
        partnerId = profileIntent.getStringExtra("pid");
        interestStatus = profileIntent.getStringExtra("status");
        partnerImageUrl = profileIntent.getStringExtra("pimg");
        mainLayout=findViewById(R.id.lin1);
        nameText = findViewById(R.id.etfname);
        locationText = findViewById(R.id.location);
        aboutMeText = findViewById(R.id.abtme);
        ageHeightText = findViewById(R.id.age_height);
        workText = findViewById(R.id.work);
        languageText = findViewById(R.id.language);

        titleText = findViewById(R.id.name2);
        profileIdText = findViewById(R.id.profid);
        heightText = findViewById(R.id.etheight);
        weightText = findViewById(R.id.etweight);
        bodyTypeText = findViewById(R.id.body);
        complexionText = findViewById(R.id.complex);
        specialCasesText = findViewById(R.id.splcase);
        bloodGroupText = findViewById(R.id.bgrp);
        profileForText = findViewById(R.id.profilefor);
        religionText = findViewById(R.id.relegion);
        casteText = findViewById(R.id.caste);
        gothramText = findViewById(R.id.gothram);
        signText = findViewById(R.id.sign);
        starText = findViewById(R.id.star);

        smokingText = findViewById(R.id.smoke);
        drinkingText = findViewById(R.id.drink);
        dietText = findViewById(R.id.diet);

        educationText = findViewById(R.id.edu);
        professionText = findViewById(R.id.prof);
        incomeText = findViewById(R.id.income);

        fatherProfessionText = findViewById(R.id.fatherprof);
        motherProfessionText = findViewById(R.id.motherprof);
        marriedBrothersText = findViewById(R.id.numbromarried);
        unmarriedBrothersText = findViewById(R.id.numbrounmarried);
        marriedSistersText = findViewById(R.id.numsismarried);
        unmarriedSistersText = findViewById(R.id.numsisunmarried);
        familyValueText = findViewById(R.id.fvalue);
        familyStatusText = findViewById(R.id.fstatus);

        fatherNameText = findViewById(R.id.fathername);
        motherNameText = findViewById(R.id.mothername);
        addressText = findViewById(R.id.address);
        landlineCodeText = findViewById(R.id.lcode);
        landlineText = findViewById(R.id.landline);

        mobileText = findViewById(R.id.mobile);
        mobileCodeText = findViewById(R.id.mcode);
        countryText = findViewById(R.id.country);
        stateText = findViewById(R.id.state);
        cityText = findViewById(R.id.city);


        profileImage = findViewById(R.id.profile);
        // Picasso loads the partner image asynchronously into the header view.
        Picasso.get().load(partnerImageUrl).into(profileImage);

        profileIdText.setText("ID : "+profileIntent.getStringExtra("profid"));
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle("");

        SharedPreferences prefs=getSharedPreferences("matrimony",Context.MODE_PRIVATE);
        // When offline, only a toast is shown and no retry is scheduled, so the detail views keep
        // their layout defaults until the screen is opened again.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            fetchProfile();
        }



        bottomActionLayout = findViewById(R.id.rel_bt);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isQuestionPanelShow = false;
            // scrollRange is measured on the first callback, once layout has given the bar its
            // size, and reused after that.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded down to -scrollRange when collapsed;
                // with a range of 480 px, an offset of -480 sums to 0 and takes the collapsed
                // branch, while -479 does not.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // fully collapsed: show the name in the toolbar and the bottom action bar
                if (scrollRange + verticalOffset == 0) {
                    isQuestionPanelShow = true;

                    collapsingToolbar.setTitle(firstName+" "+lastName);
                    bottomActionLayout.setVisibility(View.VISIBLE);
                } else if (isQuestionPanelShow) {
                    isQuestionPanelShow = false;



                    collapsingToolbar.setTitle("");
                    bottomActionLayout.setVisibility(View.GONE);
                }
            }
        });



        sendButton=findViewById(R.id.send);
        rejectButton=findViewById(R.id.reject);

        commentButton=findViewById(R.id.bt_cmt);
        // Sets the labels from the intent status: "0" offers to send; "1" and "4" are final for
        // this user; "2" means the partner sent interest, so both accept and reject are offered;
        // "3" unlocks chat. Any other code leaves the layout's own labels.
        if(!interestStatus.equals("0")){
            if(interestStatus.equals("1")){
                sendButton.setText("Interest sent");
                commentButton.setText("You already knows this");
            }else if(interestStatus.equals("2")){
                sendButton.setText("Accept");
                rejectButton.setVisibility(View.VISIBLE);
                rejectButton.setText("Reject");
                commentButton.setText("Hey, do somthing");
            }else if(interestStatus.equals("3")){
                sendButton.setText("Chat Now");
                commentButton.setText("Interest Accepted");
            }else if(interestStatus.equals("4")){
                sendButton.setText("Interest Rejected");
                commentButton.setText("You already knows this");
            }
        }else {
            sendButton.setText("Send Interest");
            commentButton.setText("Like this profile...?");
        }

        // Taps act only in states "0", "2" and "3"; in "1" and "4" nothing happens. The status
        // itself moves only once handleInterestResponse reads the reply.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interestStatus.equals("0")){
                    sendInterest("1");
                }else if(interestStatus.equals("2")){
                    sendInterest("3");
                }
                else if(interestStatus.equals("3")){
                    // Only an accepted interest ("3") opens chat, passing the partner id as "pid".
                    Intent chatIntent = new Intent(getApplicationContext(), ChatActivity2.class);
                    chatIntent.putExtra("pid",partnerId);
                    startActivity(chatIntent);
                }
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject applies only while the partner's interest is pending ("2"), the same
                // state in which onCreate makes this button visible.
                if(interestStatus.equals("2")){
                    sendInterest("4");
                }
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the header image opens the partner's gallery, keyed by the same partner
                // id.
                Intent imageGalleryIntent = new Intent(getApplicationContext(), ProfileGalleryActivity.class);
                imageGalleryIntent.putExtra("pid",partnerId);
                startActivity(imageGalleryIntent);

            }
        });



        //FAVORITE LAYOUT

        favoriteLayout=findViewById(R.id.rel_fav);
        favoriteImage=findViewById(R.id.fav);
        // Read once here, so a plan change stored later is not seen until the activity is created
        // again.
        planStatus=prefs.getString("plan_status","");

        favoriteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(planStatus.equals("1")){
                    // The previous flag picks the direction of the local flip: a shortlisted
                    // profile turns to outline and false, otherwise to filled and true. The icon
                    // changes right after the request is queued, not when the server replies.
                    boolean previousValue = isShortlisted;

                    //make a network request to add or remove the profile from the shortlist
                    toggleShortlist();

                    if(previousValue){
                        favoriteImage.setImageResource(R.drawable.heart_outline);
                        Animation bounceAnimation = AnimationUtils.loadAnimation(PartnerProfileActivity.this, R.anim.bounce);

                        // Each tap loads a fresh bounce animation and replaces its interpolator
                        // with a DampedOscillationInterpolator built from 0.2 and 20.
                        DampedOscillationInterpolator dampedOscillationInterpolator = new DampedOscillationInterpolator(0.2, 20);

                        bounceAnimation.setInterpolator(dampedOscillationInterpolator);
                        favoriteImage.startAnimation(bounceAnimation);
                        isShortlisted = false;
                    }else
                    {
                        favoriteImage.setImageResource(R.drawable.heart_filled);
                        Animation bounceAnimation = AnimationUtils.loadAnimation(PartnerProfileActivity.this, R.anim.bounce);

                        DampedOscillationInterpolator dampedOscillationInterpolator = new DampedOscillationInterpolator(0.2, 20);

                        bounceAnimation.setInterpolator(dampedOscillationInterpolator);
                        favoriteImage.startAnimation(bounceAnimation);
                        isShortlisted = true;

                    }

                }else {
                    // When the stored plan status is anything but "1", including when none is
                    // stored, the tap only shows this message and sends nothing.
                    Snackbar.make(mainLayout, "Your membership plan was expired, please upgrade your plan to make shortlist...!!!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });
        // Shows the up arrow; its clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home (up arrow) item runs the back behaviour, closing this screen; every item is
     * reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if(id == android.R.id.home)
            super.onBackPressed();

        return true;
    }
}
